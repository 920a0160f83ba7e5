/*
 * Turns file paths into PhotoData on a background thread, keeping only non-null valid results. It
 * notifies the Listener on the UI thread before loading starts and with the final list afterward.
 */
package n.a.a.a.a.photos;

import android.os.AsyncTask;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.PhotoData;

public class PhotoLoadTask extends AsyncTask<ArrayList<String>, Void, ArrayList<PhotoData>>
{
	public interface Listener
	{
		void onLoadStarted();
		void onPhotosLoaded(ArrayList<PhotoData> photos);
	}
	
	private Listener listener;
	
	public PhotoLoadTask(Listener listener)
	{
		this.listener = listener;
	}
	
	@Override
	protected ArrayList<PhotoData> doInBackground(ArrayList<String>... files)
	{
		ArrayList<PhotoData> photos = new ArrayList<PhotoData>();

		// Only the first list passed to execute is read; any further lists are ignored.
		for(String file : files[0])
		{
			PhotoData data = PhotoData.getPhotoData(file);
			if(data != null && data.isValid())
				photos.add(data);
		}
        
        return photos;
	}
	
    @Override
    protected void onPostExecute(ArrayList<PhotoData> result)
    {
    	listener.onPhotosLoaded(result);
    }
    
    @Override
    protected void onPreExecute()
    {
    	listener.onLoadStarted();
    }
}
