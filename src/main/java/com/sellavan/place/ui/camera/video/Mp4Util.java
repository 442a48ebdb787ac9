/*
 * These are static mp4 helpers built on mp4parser. Each public method opens the file with
 * MovieCreator.build, finds tracks by handler type, and closes every track before returning. The
 * reading methods turn any failure into null, while clipVideo and clearSoundTrack pass on
 * IOExceptions. Time conversion goes sample by sample, summing sample durations divided by the
 * track timescale, in syncSampleTimes and sampleAt.
 */
package com.sellavan.place.ui.camera.video;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads and rewrites mp4 files without re-encoding (mp4parser isoparser): the key-frame times of
 * the video track, a clip between two times, a copy without the sound track. Times are in
 * seconds.
 */
public class Mp4Util {
	/**
	 * clearSoundTrack's result when the source has no sound track; nothing is written then.
	 * Otherwise it returns 0.
	 */
	public static final int CLear_RESULT_NO_AUDIO = 1;

	/**
	 * Track handler codes from the mp4 format: "vide" marks video tracks and "soun" marks audio
	 * tracks.
	 */
	private static final String HANDLER_VIDEO = "vide";
	private static final String HANDLER_SOUND = "soun";

	/**
	 * The video track of the file, or null when the file cannot be read as an mp4 with one.
	 */
	public static Track getTrack(String path) {
		try {
			Movie movie = MovieCreator.build(path);
			Track video = findVideoTrack(movie);
			// The track is read before close, which closes all the movie's tracks; the returned
			// Track has already been closed.
			close(movie);
			return video;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Times of the video track's sync samples (key frames), ascending; null when the file or its
	 * sync sample table cannot be read.
	 */
	public static double[] getSyncSample(String path) {
		try {
			Movie movie = MovieCreator.build(path);
			Track video = findVideoTrack(movie);
			double[] times = video == null ? null : syncSampleTimes(video);
			close(movie);
			return times;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Moves time[0] (begin) back to the last key frame at or before it and time[1] (end) on to the
	 * first key frame at or after it; an end after the last key frame is kept.
	 */
	public static double[] correctTimeToSyncSample(double[] syncSamples, double[] time) {
		// When no key frame lies at or before time[0], begin moves forward to the first key frame.
		// An empty table leaves begin unchanged.
		double begin = syncSamples.length > 0 ? syncSamples[0] : time[0];
		double end = time[1];
		// syncSamples must be ascending, so the last match is the latest key frame not after
		// begin. For example, samples {0, 2, 4} and begin 3 give 2.
		for (double sample : syncSamples) {
			if (sample <= time[0]) {
				begin = sample;
			}
		}
		// Going from high to low, the last assignment is the smallest key frame at or after
		// time[1]. For example, samples {0, 2, 4} and end 3 give 4, while end 5 stays 5.
		for (int i = syncSamples.length - 1; i >= 0; i--) {
			if (syncSamples[i] >= time[1]) {
				end = syncSamples[i];
			}
		}
		return new double[]{begin, end};
	}

	/**
	 * Writes the part of src from begin to end to out, starting at the key frame at or before
	 * begin; without the sound track when soundOff.
	 */
	public static void clipVideo(String src, String out, double begin, double end, boolean soundOff) throws IOException {
		Movie movie = MovieCreator.build(src);
		List<Track> tracks = movie.getTracks();
		Track video = findVideoTrack(movie);
		if (video != null) {
			double[] syncTimes = syncSampleTimes(video);
			if (syncTimes != null) {
				// Only begin is snapped to a key frame; end stays as given, so the clip still
				// stops at the chosen time.
				begin = correctTimeToSyncSample(syncTimes, new double[]{begin, end})[0];
			}
		}
		Movie clip = new Movie();
		for (Track track : tracks) {
			if (soundOff && HANDLER_SOUND.equals(track.getHandler())) {
				continue;
			}
			// Each track converts the times to its own sample index, because tracks have their own
			// timescales and sample durations.
			clip.addTrack(new CroppedTrack(track, sampleAt(track, begin), sampleAt(track, end)));
		}
		write(clip, out);
		close(movie);
	}

	/**
	 * Writes src without its sound track to out.
	 *
	 * @return CLear_RESULT_NO_AUDIO when src has no sound track (out is not written), else 0
	 */
	public static int clearSoundTrack(String src, String out) throws IOException {
		Movie movie = MovieCreator.build(src);
		Movie silent = new Movie();
		boolean hasSound = false;
		for (Track track : movie.getTracks()) {
			if (HANDLER_SOUND.equals(track.getHandler())) {
				hasSound = true;
			} else {
				silent.addTrack(track);
			}
		}
		// Without a sound track no file is written, and the caller is expected to use src itself
		// when the result is CLear_RESULT_NO_AUDIO.
		if (hasSound) {
			write(silent, out);
		}
		close(movie);
		return hasSound ? 0 : CLear_RESULT_NO_AUDIO;
	}

	private static Track findVideoTrack(Movie movie) {
		for (Track track : movie.getTracks()) {
			if (HANDLER_VIDEO.equals(track.getHandler())) {
				return track;
			}
		}
		return null;
	}

	/**
	 * This returns null when the track has no sync sample table, which mp4 uses when every sample
	 * is a key frame; callers then skip snapping.
	 */
	private static double[] syncSampleTimes(Track track) {
		long[] syncSamples = track.getSyncSamples();
		if (syncSamples == null || syncSamples.length == 0) {
			return null;
		}
		double[] times = new double[syncSamples.length];
		long[] durations = track.getSampleDurations();
		double timescale = track.getTrackMetaData().getTimescale();
		double time = 0;
		int found = 0;
		// sync sample numbers start at 1
		for (int i = 0; i < durations.length && found < syncSamples.length; i++) {
			// This expects ascending sync numbers. For example, timescale 1000, sample durations
			// of 500 and sync samples {1, 5} give times {0.0, 2.0}.
			if (syncSamples[found] == i + 1) {
				times[found++] = time;
			}
			time += durations[i] / timescale;
		}
		return times;
	}

	/**
	 * Index (from 0) of the first sample starting at or after time; the sample count when none
	 * does.
	 */
	private static long sampleAt(Track track, double time) {
		long[] durations = track.getSampleDurations();
		double timescale = track.getTrackMetaData().getTimescale();
		double current = 0;
		for (int i = 0; i < durations.length; i++) {
			// Using start times, the result for time 1.2 with 0.5 s samples is index 3, whose
			// start is 1.5; it is never a sample that began before the time.
			if (current >= time) {
				return i;
			}
			current += durations[i] / timescale;
		}
		return durations.length;
	}

	private static void write(Movie movie, String out) throws IOException {
		Container container = new DefaultMp4Builder().build(movie);
		// The stream is closed in finally even when building or writing the container fails
		// partway.
		FileOutputStream fos = new FileOutputStream(out);
		try {
			container.writeContainer(fos.getChannel());
		} finally {
			fos.close();
		}
	}

	private static void close(Movie movie) throws IOException {
		for (Track track : movie.getTracks()) {
			track.close();
		}
	}
}
