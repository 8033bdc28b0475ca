/*
 * Maps rule names to numeric values and can return one entry, chosen uniformly at random and
 * wrapped in an LSGRule.
 */
package com.norrara.sdk.firebase.models;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class LSGRules {
    private Map<String, Double> rules = new HashMap<String, Double>();

    /**
     * A repeated key replaces its earlier value.
     */
    public void setRule(String key, Double value) {
        rules.put(key, value);
    }

    public Map<String, Double> getRules() { return this.rules;}

    public LSGRule pickRandomRule() {
        if (this.rules.isEmpty()) {
            return null;
        }

        Random rand = new Random();

        // HashMap iteration order is unspecified, but each entry reaches exactly one index. With
        // three rules and randomInt 1, the second entry visited is returned, and each rule has a
        // chance of one in three.
        int  randomInt = rand.nextInt(this.rules.size());

        int i = 0;
        LSGRule rule=null;
        for (Map.Entry<String, Double> e : this.rules.entrySet()) {
            if (i == randomInt) {
                rule = new LSGRule(e.getKey(), e.getValue());
                break;
            }

            i++;
        }


        return rule;
    }

    public class LSGRule {
        private String key;
        private Double value;

        public LSGRule(String key, Double value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return this.key;
        }
        public Double getValue() { return this.value;}
    }

}
