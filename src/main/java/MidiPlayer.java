/*
 * Wraps one looping MIDI resource in an MMAPI Player. The constructor loads and realizes it, then
 * publishes its VolumeControl on DizhuGame. play and pause are guarded by the playing flag, so
 * repeated calls do nothing, and release closes both the player and the stream.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {
    private Player player;
    private boolean playing;
    private InputStream is;


    //构造器
    public MidiPlayer(String fileURL) {
        try {
            is = getClass().getResourceAsStream(fileURL);
            // Any failure here, including a missing resource, is printed and leaves player null,
            // which turns play and pause into no-ops.
            player = Manager.createPlayer(is, "audio/midi");

            if (player != null) {
                // A loop count of -1 repeats the tune indefinitely.
                player.setLoopCount(-1);
                player.realize();
                playing = false;
                DizhuGame.volumeControl =
                        (VolumeControl) player.getControl("VolumeControl");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void pause() {
        if ((player == null) || (playing == false))
            return;
        try {
            System.out.println("**********pause");
            player.stop();
            playing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void play() {
        // The stored volume is reapplied on every call, even when the tune is already playing.
        DizhuGame.setVolume(DizhuGame.volume);
        if ((player == null) || (playing == true))
            return;
        try {
            System.out.println("**********statrt");
            playing = true;
            player.start();
        } catch (MediaException me) {
            me.printStackTrace();
        }
    }

    public final void release() {
        System.out.println("**********destroy");
        if (player != null) {
            player.close();
            player = null;
        }
        if (is != null) {
            try {
                is.close();
                is = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
    }

}
