/*
 * Controls the game's audio: a SoundPool of short effects and two looping MediaPlayers, one for
 * menus and one for stage scenes. initSoundEffects must run before any effect plays. playScene
 * rebuilds the scene player on each call and records the previous scene, while playMenuMusic stops
 * the scene player and creates the menu player once. resumeMusic chooses between the two from the
 * game state, and pauseAll pauses whichever is playing. soundEnabled gates starting music and
 * effectsEnabled gates effects.
 */
package com.engine.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.classic.AirRain.Alien.JoyYiCaiLibActivity;
import com.classic.game.core.GameCanvas;
import com.hlsdk.R;

import java.util.HashMap;

public final class SoundManager
{
	public static boolean	soundEnabled	= true;				// 声音开关是否允许
	public static MediaPlayer menuPlayer;
	public static MediaPlayer scenePlayer;
	public static boolean	effectsEnabled	= true;
	public static SoundEffects soundEffects  = new SoundEffects();
	
	/**
	 * Scene ids recorded by playScene; resumeMusic replays currentScene.
	 */
	public static int previousScene=-1;
	public static int currentScene = -1;
	public static void initSoundEffects() {
		// Allows 50 simultaneous streams.
		soundEffects.soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
		soundEffects.soundIds = new HashMap<>();
		// Starts from the raw stream volume, but playSound replaces it with level / maxLevel
		// before each play.
		soundEffects.volume = ((AudioManager) JoyYiCaiLibActivity.sActivity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Master volume starts at 2, or at maxLevel if that is smaller.
		SoundVolume.level = 2 > SoundVolume.maxLevel ? SoundVolume.maxLevel : 2;

		// Each key maps to the pool id of its loaded clip; a key loaded again maps to the later
		// id.
		soundEffects.loadSound(R.raw.app_name, SoundIds.appName);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.fire, SoundIds.fire);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.die, SoundIds.die);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.fire, SoundIds.fire);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.money, SoundIds.money);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.daodan, SoundIds.daodan);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.warning, SoundIds.warning);
		soundEffects.loadSound(R.raw.hello, SoundIds.hello);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.goumai, SoundIds.goumai);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.menu, SoundIds.menu);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.shengji, SoundIds.shengji);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.summary_s, SoundIds.summary);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.uiclose, SoundIds.uiClose);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.uiopen, SoundIds.uiOpen);
		soundEffects.loadSound(com.classic.AirRain.Alien.R.raw.xuanz, SoundIds.select);
	}
	
	
	/*
	 * 播放场景音乐
	 */
	public static void playScene(int scene){
		// The previous scene is recorded even when the scene does not change.
		previousScene = currentScene;
		currentScene  = scene;
		// Any existing player is stopped and released, so a scene always restarts from its
		// beginning.
		if(scenePlayer != null){
			scenePlayer.stop();
			scenePlayer.release();
			scenePlayer = null;
		}

		if(scenePlayer == null){
			// Scenes 0 to 4 each map to their own track.
			if(scene==0){
				scenePlayer = MediaPlayer.create(JoyYiCaiLibActivity.sActivity.getApplicationContext(), com.classic.AirRain.Alien.R.raw.scence0);
			}else if(scene == 1){
				scenePlayer = MediaPlayer.create(JoyYiCaiLibActivity.sActivity.getApplicationContext(), com.classic.AirRain.Alien.R.raw.scence1);
			}else if(scene == 2){
				scenePlayer = MediaPlayer.create(JoyYiCaiLibActivity.sActivity.getApplicationContext(), com.classic.AirRain.Alien.R.raw.scence2);
			}else if(scene == 3){
				scenePlayer = MediaPlayer. create(JoyYiCaiLibActivity.sActivity.getApplicationContext(), com.classic.AirRain.Alien.R.raw.scence3);
			}else if(scene == 4){
				scenePlayer = MediaPlayer. create(JoyYiCaiLibActivity.sActivity.getApplicationContext(), com.classic.AirRain.Alien.R.raw.scence4);
			}
			scenePlayer.setLooping(true);
			// With sound off the player is created and set to loop but not started, and a later
			// resumeMusic rebuilds it.
			if(!scenePlayer.isPlaying() && soundEnabled){
				scenePlayer.seekTo( 0);
				scenePlayer.setVolume(0.9f, 0.9f);
				scenePlayer.start();
			}
		}else{
			scenePlayer.setLooping(true);
			if(!scenePlayer.isPlaying() && soundEnabled){
				scenePlayer.seekTo( 0);
				scenePlayer.start();
			}
		}
		
	}
	

	public static void pauseAll(){
		if(menuPlayer != null && menuPlayer.isPlaying())
			menuPlayer.pause();
		if(scenePlayer != null && scenePlayer.isPlaying())
			scenePlayer.pause();
	}

	public static void playMenuMusic(){
		// The scene player is only stopped here, not released; playScene releases it on its next
		// call.
		if(scenePlayer != null && scenePlayer.isPlaying()){
			scenePlayer.stop();
		}
		// Created once and kept; later calls start it from the beginning when it is not playing.
		if(menuPlayer == null){
			 menuPlayer = MediaPlayer.create(JoyYiCaiLibActivity.sActivity.getApplicationContext(), com.classic.AirRain.Alien.R.raw.menu);
			menuPlayer.setLooping(true);
			if(!menuPlayer.isPlaying() && soundEnabled){
				menuPlayer.seekTo( 0);
				menuPlayer.start();
			}
		}else {
			if(!menuPlayer.isPlaying() && soundEnabled){
				menuPlayer.seekTo( 0);
				menuPlayer.start();
			}
		}

	}
	
	public static void resumeMusic(){
		// With sound off nothing is resumed.
		if(!SoundManager.soundEnabled) return;
		// Menu music plays when the game state is not 3 and no level is loaded, or when stageId
		// is -1. Otherwise the current scene restarts from the beginning.
		if((GameCanvas.gameState != 3 && GameCanvas.level == null) || GameCanvas.stageId == -1){
			playMenuMusic();
		} else {
			playScene(currentScene);
		}	
	}
	
}
