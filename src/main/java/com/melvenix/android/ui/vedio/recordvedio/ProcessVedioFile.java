/*
 * Merges recorded MP4 segments into one output file on a background task and reports the outcome
 * through two abstract callbacks the owner implements. processVedio stores the segment list, calls
 * startProcessVedio at once on the caller's thread, and starts the merge when the list has at
 * least one file. The merge joins all sound tracks and all video tracks in segment order and
 * writes the result with mp4parser. On success the segment files are deleted and the list emptied
 * before finishProcessVedio runs on the main thread.
 */
package com.melvenix.android.ui.vedio.recordvedio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import com.googlecode.mp4parser.BasicContainer;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

public  abstract class ProcessVedioFile {
	private List<File> vedioFiles;
	private Activity activity;
	private File processResuletFile;
	public ProcessVedioFile(File processResuletFile,Activity activity){
		this.activity=activity;
		this.processResuletFile=processResuletFile;
	}
	/**
	 * Stores the caller's list itself, not a copy, so the clear after a successful merge also
	 * empties that list.
	 */
	public void  processVedio(List<File> vedioFiles){
		this.vedioFiles=vedioFiles;
		startProcessVedio();
		if(vedioFiles.size()>0)
			appendVideo2();
	}
	private void appendVideo2() {
		new AsyncTask<Void, Void, Boolean>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			};
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Slots stay null for files that no longer exist, and the track loop skips
					// them.
					Movie[] inMovies = new Movie[vedioFiles.size()];
					for(int i=0;i<vedioFiles.size();i++){
						if(vedioFiles.get(i).exists())
							inMovies[i] = MovieCreator.build(vedioFiles.get(i).getPath());
					}
					List<Track> videoTracks = new LinkedList<Track>();
					List<Track> audioTracks = new LinkedList<Track>();
					for (Movie m : inMovies) {
					    if (m == null) {
					        continue;
					    }
					    for (Track t : m.getTracks()) {
					        // Tracks are sorted by handler type, sound or video; tracks of any
					        // other type are left out.
					        if (t.getHandler().equals("soun")) {
					            audioTracks.add(t);
					        }
					        if (t.getHandler().equals("vide")) {
					            videoTracks.add(t);
					        }
					    }
					}
					// Each AppendTrack joins its tracks in segment order. Each kind is added only
					// when at least one segment has it.
					Movie result = new Movie();
					if (audioTracks.size() > 0) {
						result.addTrack(new AppendTrack(audioTracks
					            .toArray(new Track[audioTracks.size()])));
					}
					if (videoTracks.size() > 0) {
						result.addTrack(new AppendTrack(videoTracks
							.toArray(new Track[videoTracks.size()])));
					}
					BasicContainer out = (BasicContainer) new DefaultMp4Builder().build(result);
					FileChannel fc = new RandomAccessFile(processResuletFile, "rw").getChannel();
					out.writeContainer(fc);
					fc.close();
				} catch (FileNotFoundException e) {
					return false;
				} catch (IOException e) {
					return false;
				}
				return true;
			};
			
			@Override
			protected void onPostExecute(Boolean isSuccess) {
				super.onPostExecute(isSuccess);
				// Runs on the main thread after the merge.
				if(isSuccess){
					for(int i=0;i<vedioFiles.size();i++){
						vedioFiles.get(i).delete();
					}
					vedioFiles.clear();
				}
				finishProcessVedio(isSuccess,processResuletFile);
			}
			
		}.execute();
	}


	private void renameFile(){
		new AsyncTask<Void, Void, Void>(){
			@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
			@Override
			protected Void doInBackground(Void... params) {
				File file = vedioFiles.get(0);
				MediaMetadataRetriever media = new MediaMetadataRetriever();
				media.setDataSource(file.getPath());
				Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				file.renameTo(processResuletFile);
				return null;
			};
			
			@Override
			protected void onPostExecute(Void void1) {
				finishProcessVedio(true,processResuletFile);
				super.onPostExecute(void1);
			}
		}.execute();
	}
	private void YV12RotateNegative90(byte[] dst, byte[] src, int srcWidth, int srcHeight)  
    {  
        int t=0;  
        int wh=srcWidth*srcHeight;  
        for(int i=srcWidth-1;i>=0;i--)  
        {  
            for(int j=srcHeight-1;j>=0;j--)  
            {  
                dst[t++]=src[j*srcWidth+i];  
            }  
        }  
        for(int i=srcWidth/2-1;i>=0;i--)  
        {  
            for(int j=srcHeight/2-1;j>=0;j--)  
            {  
                dst[t++]=src[wh+j*srcWidth/2+i];  
            }  
        }  
        for(int i=srcWidth/2-1;i>=0;i--)  
        {  
            for(int j=srcHeight/2-1;j>=0;j--)  
            {  
                dst[t++]=src[wh*5/4+j*srcWidth/2+i];  
            }  
        }  
    }  
	
	/**
	 * Called synchronously from processVedio before any merge starts.
	 */
	abstract void startProcessVedio();
	/**
	 * Called on the main thread with the merge result and the output file.
	 */
	abstract void finishProcessVedio(boolean isSuccess,File processResuletFile);
	
	
}
