package br.com.dina.oauth.instagram;

public final class R {
    public static final class drawable {
        public static final int icon = 2130838469;
    }
    public static final class layout {
        public static final int main = 2130903092;
    }
    public static final class string {
        public static final int app_name = 2131165217;
    }
}
