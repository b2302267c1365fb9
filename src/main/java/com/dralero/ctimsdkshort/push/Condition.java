/*
 * Groups rules for TransportMessageChain. An OrCondition matches on any one rule, an AndCondition
 * needs its rules up to the last one to match, and a plain Condition matches only through a "*"
 * rule.
 */
package com.dralero.ctimsdkshort.push;

public class Condition {
    public Rule[] extrasRules;

    public Condition() {
    }

    public Condition(Rule... rules) {
        this.extrasRules = rules;
    }

    public static class AndCondition extends Condition {
        public AndCondition(Rule... rules) {
            this.extrasRules = rules;
        }
    }

    public static class OrCondition extends Condition {
        public OrCondition(Rule... rules) {
            this.extrasRules = rules;
        }
    }
}
