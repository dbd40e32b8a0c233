package com.pelraro.baidusdk;

public final class R {

    public final static class string {
        public final static int app_name = 0x7f08007e;
    }

}
