/*
 * A single test on the payload, either "key=value" or "*", tied to one push action.
 */
package com.dralero.ctimsdkshort.push;

public class Rule {
    String rule;
    String action;

    public Rule(String rule, String action) {
        this.rule = rule;
        this.action = action;
    }

    /**
     * Takes the action first, the reverse of the constructor's argument order.
     */
    public static Rule caze(String action, String rule) {
        return new Rule(rule, action);
    }
}
