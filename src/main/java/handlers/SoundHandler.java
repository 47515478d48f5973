package handlers;

import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import sound.SoundPlayer;

/** Plays the raw sound of each message 1500 on the player's MediaPlayer, if the player is still enabled. */
public class SoundHandler extends Handler {
    private final SoundPlayer player;

    public SoundHandler(SoundPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1500 || !player.enabled || player.mediaPlayer == null) return;
        try (AssetFileDescriptor sound = player.context.getResources().openRawResourceFd(msg.arg1)) {
            player.mediaPlayer.reset();
            player.mediaPlayer.setDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength());
            player.mediaPlayer.prepare();
            player.mediaPlayer.start();
        } catch (Exception e) {
            // a sound that can't be played is skipped
        }
    }
}
