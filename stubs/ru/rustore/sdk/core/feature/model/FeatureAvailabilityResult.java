// Stand-in for the RuStore Push SDK, which no registry here serves.
package ru.rustore.sdk.core.feature.model;

/** Whether a RuStore feature, such as push, can be used on this device. */
public abstract class FeatureAvailabilityResult {

    public static final class Available extends FeatureAvailabilityResult {
    }

    public static final class Unavailable extends FeatureAvailabilityResult {
        private final Throwable cause;

        public Unavailable(Throwable cause) {
            this.cause = cause;
        }

        public Throwable getCause() {
            return cause;
        }
    }
}
