/*
 * Response type for placing a prediction; it carries no fields.
 */
package com.alviria.topfanz.engage.challenge;

public class PlacePredictionResponse {
}
