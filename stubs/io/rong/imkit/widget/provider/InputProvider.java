// Stand-in for the RongCloud IMKit SDK: the extra entries of the conversation screen's input bar.
package io.rong.imkit.widget.provider;

import android.content.Intent;

public abstract class InputProvider {

    /** An entry shown by the conversation screen: it starts the intent, and a picture it answers is sent. */
    public abstract static class ExtendProvider {
        private final String title;
        private final Intent intent;

        protected ExtendProvider(String title, Intent intent) {
            this.title = title;
            this.intent = intent;
        }

        public String getTitle() {
            return title;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
