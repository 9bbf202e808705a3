/*
 * Stand-in for Google Play Games services: the signed-in player and achievements, which it logs.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {

    public static final String API = "Games.API";

    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    private Games() {

    }

    public static final class Players {

        /**
         * @return the player while the client is connected, else null
         */
        public static Player getCurrentPlayer(GoogleApiClient client) {
            return client.isConnected() ? new Player("Player") : null;
        }
    }

    public static final class Achievements {

        public static void unlock(GoogleApiClient client, String id) {
            Log.d("Achievements", "unlock " + id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
