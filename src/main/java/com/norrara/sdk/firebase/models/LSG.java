/*
 * Picks one stored rule string uniformly at random, or returns null when there are none.
 */
package com.norrara.sdk.firebase.models;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class LSG {
    private List<String> rules;

    public LSG(List<String> rules) {
        this.rules = rules;
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the array, so later writes to the array show
     * through.
     */
    public LSG(String[] rules) {
        this.rules = Arrays.asList(rules);
    }

    public String pickRule() {
        if (this.rules.size() <= 0) {
            return null;
        } else {
            Random rand = new Random();

            int  n = rand.nextInt(this.rules.size());

            return this.rules.get(n);
        }
    }

}
