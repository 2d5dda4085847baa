/*
 * Wraps a list of Prediction objects as the single argument that PlacePredictionTask sends to the
 * service.
 */
package com.alviria.topfanz.engage.challenge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Predictions {
    private List<Prediction> predictions = new ArrayList<>();
    public Predictions(Prediction... predictions) {
        // Copies the varargs into the list; with no arguments the list stays empty.
        Collections.addAll(this.predictions, predictions);
    }

    public List<Prediction> getPredictions() {
        return predictions;
    }
}
