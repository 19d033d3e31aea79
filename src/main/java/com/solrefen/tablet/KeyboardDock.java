/*
 * Names the three docking sides, each with a label used to build preference keys.
 */
package com.solrefen.tablet;

public enum KeyboardDock {
        LEFT("left_d"),
        RIGHT("right_d"),
        FULL("full_d");

        private String label;

        private KeyboardDock(String label) {
            this.label = label;
        }

        public final String getLabel() {
            return label;
        }
    }
