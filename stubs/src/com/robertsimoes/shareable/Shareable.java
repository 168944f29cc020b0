// Stand-in for the Shareable library (com.robertsimoes.shareable): shares a message and a URL
// as plain text through the chosen social channel's app, or through a chooser.
package com.robertsimoes.shareable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Shareable {

    private final Context context;
    private final String text;
    private final int socialChannel;

    private Shareable(Builder builder) {
        context = builder.context;
        text = builder.message + " " + builder.url;
        socialChannel = builder.socialChannel;
    }

    public void share() {
        Intent intent;
        if (socialChannel == Builder.MESSAGES) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (socialChannel == Builder.FACEBOOK) {
                intent.setPackage("com.facebook.katana");
            } else if (socialChannel == Builder.GOOGLE_PLUS) {
                intent.setPackage("com.google.android.apps.plus");
            }
        }
        // For ANY or an unknown channel, or when the channel's app is missing, the user picks one.
        boolean direct = socialChannel == Builder.MESSAGES || intent.getPackage() != null;
        if (!direct || intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setPackage(null);
            intent = Intent.createChooser(intent, "Share via");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static class Builder {

        public static final int ANY = 0;
        public static final int FACEBOOK = 1;
        public static final int GOOGLE_PLUS = 5;
        public static final int MESSAGES = 7;

        private final Context context;
        private String message = "";
        private String url = "";
        private int socialChannel = ANY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder socialChannel(int socialChannel) {
            this.socialChannel = socialChannel;
            return this;
        }

        public Shareable build() {
            return new Shareable(this);
        }
    }
}
