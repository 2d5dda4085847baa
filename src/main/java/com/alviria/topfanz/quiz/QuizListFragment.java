/*
 * Fills a list of quizzes from a local Realm store, falling back to the backend when the store is
 * empty. On each start it registers a Realm change listener and reads the stored quizzes. If at
 * least one exists, they are shown directly. Otherwise a background task fetches the quiz topics,
 * writes them into Realm, and then shows them. Both paths end in updateQuizAdapter, which drops
 * quizzes with incomplete payloads and installs a new QuizAdapter whose delegate is the hosting
 * activity. The listener is removed in onStop, so store changes refresh the list only while the
 * fragment is started.
 */
package com.alviria.topfanz.quiz;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alviria.topfanz.R;
import com.alviria.topfanz.TopFansApplication;
import com.alviria.topfanz.UserCreditBalanceListener;
import com.alviria.topfanz.engage.quiz.Quiz;
import com.alviria.topfanz.engage.quiz.QuizTopics;
import com.alviria.topfanz.engage.quiz.RealmQuiz;
import com.alviria.topfanz.quiz.realm.RealmQuizzesHelper;
import com.alviria.topfanz.realm.tasks.RealmHolder;
import com.alviria.topfanz.utils.CredentialsPrefStore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuizListFragment extends ListFragment {

    /**
     * Holds the filtered list most recently given to the adapter. It is replaced on every update.
     */
    List<Quiz> mQuizTopicList;
    /**
     * Read from the "val" argument, and set to 1 when the fragment has no arguments.
     */
    int fragNum;
    private Tracker tracker;
    /**
     * Kept as a field so onStop can remove the same instance that onStart registered.
     */
    private RealmChangeListener listener;

    /**
     * Puts the value into the fragment's arguments bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static QuizListFragment init(int val) {
        QuizListFragment quizList = new QuizListFragment();
        Bundle args = new Bundle();
        args.putInt("val", val);
        quizList.setArguments(args);
        return quizList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GA Tracker
        Application application = getActivity().getApplication();
        tracker = ((TopFansApplication) application).getTracker(
                TopFansApplication.TrackerName.TOPFANS_APP_TRACKER);

        // Send GA Event
        tracker.setScreenName("QuizList");
        tracker.setClientId(CredentialsPrefStore.getInstance(getActivity()).getIdOrNotFoundString());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Topfans")
                .setLabel("Quiz List Activity")
                .setAction("Quiz List Activity")
                .build());

        fragNum = getArguments() != null ? getArguments().getInt("val") : 1;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quiz_list,
                container, false);

    }

    @Override
    public void onStart() {
        super.onStart();

        // A new listener is registered on every start and removed on every stop, so each
        // start/stop pair leaves no registration behind.
        listenToListQuizRealmDBChanges();

        // Report the activity start to Analytics
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

        RealmResults<RealmQuiz> result = RealmQuizzesHelper.getRealmQuizzes(getActivity());
        // Local data wins whenever it exists. For example, 3 stored rows are shown at once, while
        // 0 rows start the backend fetch.
        if (result.size() > 0) {
            Log.i("com.alviria.topfans", "Quiz List fetching from realmdb");
            updateQuizAdapterWithRealmResults(result);
        } else {
            Log.i("com.alviria.topfans", "Quiz List fetching from backend");
            new CreateQuizTopicListTask().execute();
        }

    }

    private void listenToListQuizRealmDBChanges() {
        Realm realm = getRealmInstance();
        listener = new RealmChangeListener() {
            @Override
            public void onChange() {
                RealmResults<RealmQuiz> result = RealmQuizzesHelper.getRealmQuizzes(getActivity());
                // A change that leaves the store empty is ignored, so the list keeps showing its
                // previous contents.
                if (result.size() > 0) {
                    updateQuizAdapterWithRealmResults(result);
                }
            }
        };
        realm.addChangeListener(listener);
    }

    private Realm getRealmInstance() {
        // Every Realm access in this class uses this one name, so adding a listener, removing it
        // and writing the fetched data all target the same named store.
        return RealmHolder.getInstance(getActivity(), "realm_quizzes_list");
    }

    /**
     * Converts each stored row to a Quiz, keeping the result order.
     */
    private void updateQuizAdapterWithRealmResults(RealmResults<RealmQuiz> result) {
        QuizTopics quizTopics = new QuizTopics();
        List<Quiz> quizList = new ArrayList<>();
        for (RealmQuiz realmQuiz : result) {
            Quiz quiz = RealmQuizzesHelper.getQuiz(realmQuiz);
            quizList.add(quiz);
        }
        quizTopics.setQuizzes(quizList);
        updateQuizAdapter(quizTopics);
    }

    private void updateQuizAdapter(QuizTopics quizTopics) {
        mQuizTopicList = quizTopics.getQuizzes();
        // A null quiz list leaves the current adapter in place.
        if (mQuizTopicList != null) {
            // remove quizzes with missing payload data
            Iterator<Quiz> quizTopicIterator = mQuizTopicList.iterator();
            // Removing through the iterator avoids the ConcurrentModificationException that
            // removing inside a for-each loop would cause. For example, 5 quizzes where one has a
            // null price leaves 4 rows.
            while (quizTopicIterator.hasNext()) {
                Quiz quiz = quizTopicIterator.next();
                if (quiz.getPayload() == null
                        || quiz.getPayload().getCredits_factor() == null
                        || quiz.getPayload().getImage_list() == null
                        || quiz.getPayload().getPrice() == null
                        || quiz.getPayload().getTag_line() == null
                        || quiz.getPayload().getTitle() == null) {
                    quizTopicIterator.remove();
                }
            }

            Quiz[] data = mQuizTopicList.toArray(new Quiz[mQuizTopicList.size()]);
            QuizAdapter adapter = new QuizAdapter(getActivity(), R.layout.fragment_quiz_item, data);
            // The cast throws ClassCastException unless the hosting activity implements
            // UserCreditBalanceListener.
            adapter.delegate = (UserCreditBalanceListener) getActivity();
            setListAdapter(adapter);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Clicks on a row are only logged. Any actions live in the adapter's row views.
        Log.i("Quiz FragmentList", "Item clicked: " + id);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener that onStart added, so no refresh runs while the fragment is
        // stopped.
        getRealmInstance().removeChangeListener(listener);

        // Stop the analytics tracking
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    /**
     * Performs the backend fetch off the main thread, then updates the list on the main thread.
     */
    private class CreateQuizTopicListTask extends AsyncTask<Void, Void, QuizTopics> {

        @Override
        protected QuizTopics doInBackground(Void... params) {
            // Fetches the topics through the service, then stores their quizzes in Realm before
            // returning, so later starts read them locally.
            QuizTopics quizTopics = RealmQuizzesHelper.getQuizTopics(RealmQuizzesHelper.getTopFansService(getActivity()));
            // convert to realmquiz and update realmdb
            RealmQuizzesHelper.doUpdateRealmDB(quizTopics.getQuizzes(), getRealmInstance());
            return quizTopics;
        }

        @Override
        protected void onPostExecute(QuizTopics quizTopics) {
            // Runs on the main thread, so the adapter can be replaced here, unless the fragment
            // has left its activity meanwhile.
            if (getActivity() != null) {
                updateQuizAdapter(quizTopics);
            }
        }
    }

}
