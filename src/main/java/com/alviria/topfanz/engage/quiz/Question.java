/*
 * Carries a question between screens. writeToParcel flattens the nine fields, and the private
 * Parcel constructor, reached through CREATOR, reads them back in the same order. The no-argument
 * constructor and the setters build a question one field at a time.
 */
package com.alviria.topfanz.engage.quiz;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One quiz question. correct is the 1-based index of the right option; url is the question's image,
 * set from the quiz's resources. Parcelable, so the quiz screens pass question lists in intents.
 */
public class Question implements Parcelable {
    private String id;
    private String title;
    private String question;
    private int points;
    /**
     * Starts as an empty list because the Parcel constructor fills it in place with
     * readStringList, which needs an existing list.
     */
    private List<String> options = new ArrayList<>();
    private int correct;
    private String hash;
    private int number;
    private String url;

    public Question() {
    }

    /**
     * The reads must match writeToParcel exactly, one call per field in the same order. Adding,
     * removing or reordering a field on one side only shifts every later value, so a string can be
     * read where an int was written.
     */
    private Question(Parcel in) {
        id = in.readString();
        title = in.readString();
        question = in.readString();
        points = in.readInt();
        in.readStringList(options);
        correct = in.readInt();
        hash = in.readString();
        number = in.readInt();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        // 0, since no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(question);
        dest.writeInt(points);
        dest.writeStringList(options);
        dest.writeInt(correct);
        dest.writeString(hash);
        dest.writeInt(number);
        dest.writeString(url);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild questions from a parcel,
     * whether single or in arrays.
     */
    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
