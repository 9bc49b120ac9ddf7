// Stand-in for the cntv player's cntv.player.media.player.KooMediaPlayer (an ijkplayer build with
// native libraries): there is no native library to load here.
package cntv.player.media.player;

public class KooMediaPlayer {
    public static void loadLibrariesOnce(Object libLoader) {
    }
}
