// Stand-in for the Amazon In-App Purchasing SDK, written from the project's calls.
package com.amazon.inapp.purchasing;

/**
 * A place in the purchase history: updates are given from it on.
 */
public final class Offset {

    public static final Offset BEGINNING = new Offset(0);

    final int position;

    Offset(int position) {
        this.position = position;
    }

    public static Offset fromString(String value) {
        return new Offset(Integer.parseInt(value));
    }

    @Override
    public String toString() {
        return Integer.toString(position);
    }
}
