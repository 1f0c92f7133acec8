package ru.ok.tracer.lite.crash.report;

public final class R {
    private R() {
        //do not construct
    }

    public static final class raw {
        private raw() {
        }

        public static int ru_ok_tracer_keep = 0x7f0f0002;
        public static int rootca_ssl_rsa2022 = 0x7f0f0001;
    }
}
