/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.bean.scene.condition.rule;

/** Equal to true or false. */
public class BoolRule extends Rule {
    public static BoolRule newInstance(String subject, boolean value) {
        BoolRule rule = new BoolRule();
        rule.expr.add(triple(subject, "==", value));
        return rule;
    }
}
