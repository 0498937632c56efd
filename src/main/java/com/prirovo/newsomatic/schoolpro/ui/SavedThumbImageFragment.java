/*
 * Lists the user's saved articles in one of two modes, chosen by PrefrenceUtils.isSkipped(). In
 * the skipped mode, rows come from the local SavedArticles content provider into artList and are
 * shown by SavedArticleAdapter. A tap opens SavedArticleActivity, and a long press deletes the
 * provider row and the stored image files. Otherwise RetrieveUser loads the user's articles and
 * valid_articles lists from the server, SavedArticleAdapter2 shows them, and a SetTitle task fills
 * in each row's title. A tap fetches the current or an older edition before setEdition opens the
 * article, and a long press removes the row locally and asks the server to remove it through
 * RemoveArticle.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovo.newsomatic.schoolpro.NewsOMeticApplication;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.SavedArticleActivity;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.EditionHandler;
import com.prirovo.newsomatic.schoolpro.api.EditionResponse;
import com.prirovo.newsomatic.schoolpro.api.SavedArticle;
import com.prirovo.newsomatic.schoolpro.api.User2Handler;
import com.prirovo.newsomatic.schoolpro.api.UserTokenResponse;
import com.prirovo.newsomatic.schoolpro.model.Article;
import com.prirovo.newsomatic.schoolpro.model.Edition;
import com.prirovo.newsomatic.schoolpro.provider.NewsOMeticContract;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedThumbImageFragment extends BaseFragment implements APIConstants{
	/**
	 * Server-side saved articles, filled by RetrieveUser and read by position in setGridView's
	 * handlers; kept position-aligned with valid_articles.
	 */
	public List<Article> articles;
	/**
	 * Rows read from the local provider in the skipped mode; the list SavedArticleAdapter shows,
	 * so removals here must be followed by notifyDataSetChanged.
	 */
	private ArrayList<SavedArticle> artList = new ArrayList<SavedArticle>();
	private SavedArticleAdapter saveadpter;
	private List<Edition> mEditionList;
	SavedArticle savedart = new SavedArticle();
	/**
	 * External storage root; the relative image paths stored for saved articles are resolved
	 * against it when their files are deleted.
	 */
	private static File FilePath = Environment.getExternalStorageDirectory();
	/**
	 * Assigned inside the delete handler just before use, so it is null until the first local
	 * deletion.
	 */
	public static String SAVED_ARTICLE;
	private SavedArticleAdapter2 saveadpter2;
	/**
	 * Server-side values parallel to articles: the entry at a given position is what RemoveArticle
	 * sends for the article at that same position.
	 */
	private List<Integer> valid_articles;

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_saved_article, container, false);
    }
	
	@Override
    public void onActivityCreated(final Bundle savedInstanceState){
        // Both branches need the inflated view, so this work runs here rather than in
        // onCreateView.
        super.onActivityCreated(savedInstanceState);
        
        mEditionList = new ArrayList<Edition>();
        
        // The skipped mode works purely from the local provider and shows its list at once, so the
        // progress indicator is hidden immediately; the other branch keeps it visible until
        // RetrieveUser finishes.
        if(PrefrenceUtils.isSkipped()){
        	
        	getView().findViewById(R.id.progress).setVisibility(View.GONE);
        	
            final ContentResolver resolver = sActivityInstance.getContentResolver();
            final Cursor cursor = resolver.query(NewsOMeticContract.SavedArticles.CONTENT_URI, null, null, null, null);
            
            if(cursor == null)
            	return;
            
            // Cleared before refilling so a repeated onActivityCreated does not duplicate rows.
            artList.clear();
            
            if(cursor!= null){
				// Each row is copied column by column into a SavedArticle, keeping the cursor's
				// order; an empty cursor leaves artList empty and the list blank.
				for(int i = 0; i < cursor.getCount();i++){
					cursor.moveToPosition(i);
					
					SavedArticle Tarticle = new SavedArticle();
					
					Tarticle.articleId = cursor.getInt(cursor.getColumnIndex("_id"));
					Tarticle.editionId = cursor.getString(cursor.getColumnIndex("Edition_Id"));
					Tarticle.editionIndex = cursor.getInt(cursor.getColumnIndex("Edition_Index"));
					Tarticle.titre1 = cursor.getString(cursor.getColumnIndex("Titre1"));
					Tarticle.thumb_Image = cursor.getString(cursor.getColumnIndex("thumb_image_url"));
					Tarticle.mainimage = cursor.getString(cursor.getColumnIndex("Article_Image_Url"));
					Tarticle.backimage = cursor.getString(cursor.getColumnIndex("Article_Image_Backg_Url"));
					Tarticle.authorimage = cursor.getString(cursor.getColumnIndex("author_info"));
					Tarticle.editiondate = cursor.getString(cursor.getColumnIndex("editiondate"));
					artList.add(Tarticle);
				}
				cursor.close();
			}
            
            
            final ListView list = (ListView) getView().findViewById(R.id.listview);
            // The adapter keeps a reference to artList itself, so later removals from artList show
            // up after notifyDataSetChanged.
            list.setAdapter(saveadpter=(new SavedArticleAdapter(sActivityInstance, artList)));
            
            list.setOnItemClickListener(new ListView.OnItemClickListener()
            {
                public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id)
                {
                    final Intent saveIntent = new Intent(sActivityInstance, SavedArticleActivity.class);
                    // In this mode the local _id, Edition_Index and Edition_Id are passed straight
                    // through with no edition download.
                    saveIntent.putExtra("article_index", artList.get(position).articleId);
    				saveIntent.putExtra("edition_index", artList.get(position).editionIndex);
    	    		saveIntent.putExtra("edition_id",artList.get(position).editionId );
    	    		sActivityInstance.startActivity(saveIntent);
				}
            });
            
            list.setOnItemLongClickListener(new ListView.OnItemLongClickListener(){
            	@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
            		
            		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					  builder.setTitle(artList.get(position).editionId);
					  builder.setMessage(getResources().getString(R.string.delete_message)+" \"" + artList.get(position).titre1+"\"?");
					  builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialogInterface, int i) {
								// The provider row is matched on both Edition_Id and _id, as in
								// the where clause's two placeholders.
								NewsOMeticApplication.getInstance().getContentResolver().delete(NewsOMeticContract.SavedArticles.CONTENT_URI, 
							    		  "Edition_Id=? AND _id = ? ", new String[]{artList.get(position).editionId,artList.get(position).articleId+""});
							    		  
							    		  dialogInterface.cancel();
							    		 
							    		  // The thumbnail value is used as a full path, while the
							    		  // three images below are paths relative to the
							    		  // Newsomatic folder under external storage.
							    		  DeleteRecursive(new File(artList.get(position).thumb_Image));
							    		  
							    		  SAVED_ARTICLE= "Android/data/" + sActivityInstance.getPackageName() + File.separator+"Newsomatic";
							    		  
							    		  DeleteRecursive(new File(FilePath.getAbsolutePath() + File.separator+SAVED_ARTICLE + File.separator+artList.get(position).authorimage));
							    		  DeleteRecursive(new File(FilePath.getAbsolutePath() + File.separator+SAVED_ARTICLE + File.separator+artList.get(position).mainimage));
							    		  DeleteRecursive(new File(FilePath.getAbsolutePath() + File.separator+SAVED_ARTICLE + File.separator+artList.get(position).backimage));
							    		  
							    		  // The row is removed only after every
							    		  // artList.get(position) above has been read; removing it
							    		  // earlier would point those reads at the next article.
							    		  artList.remove(position);
							    		  saveadpter.notifyDataSetChanged();
						  }
					  });
					  
					  builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
					  		  dialog.cancel();
					  }
					  });
					  
					  builder.create().show();
					return true;
				}
            	
            });
            
        }else
        	new RetrieveUser().execute();
        
    }
	
	/**
	 * Swaps the progress indicator for the retry layout; the button restores the indicator and
	 * starts RetrieveUser again, so this runs after each failure.
	 */
	private void retry(){
		if(getView() != null){
			getView().findViewById(R.id.progress).setVisibility(View.GONE);
			getView().findViewById(R.id.retry_layout).setVisibility(View.VISIBLE);
			
			getView().findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View view) {
					
					getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.retry_layout).setVisibility(View.GONE);
					new RetrieveUser().execute();
					
				}
			});
		}
	}
	
	/**
	 * Shows the server list and wires its handlers; it is skipped if the fragment's view is
	 * already gone when the background task completes.
	 */
	private void setGridView(){
		if(getView() != null){
			getView().findViewById(R.id.progress).setVisibility(View.GONE);
			
			final ListView list2 = (ListView) getView().findViewById(R.id.listview);
			list2.setAdapter(saveadpter2=(new SavedArticleAdapter2(sActivityInstance, articles)));
			
			list2.setOnItemClickListener(new ListView.OnItemClickListener()
	        {
	            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	            {
	            	
	            	// Maps an edition number to an offset back from the latest edition: with
	            	// getEditionLast() at 50, "Edition 48" gives 50 - 48 - 1 = 1 and goes to
	            	// RetrieveEditionOld, while "Edition 50" gives -1.
	            	final int index = PrefrenceUtils.getEditionLast()-Integer.parseInt(articles.get(position).editionId.replace("Edition ", ""))-1;
	            	
	            	// An index of -1 means the article belongs to the current edition
	            	if(index==-1){
	            		getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
	            		new RetrieveEditionCurrent(position,articles).execute();
		            }else{
		            	getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
		            	new RetrieveEditionOld(position,articles).execute();
		            }
	            }
	            
	        });
			
			 list2.setOnItemLongClickListener(new ListView.OnItemLongClickListener(){
	            	@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
	            		
	            		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						  builder.setTitle("News-O-Matic");
						  builder.setMessage("Do you want to delete this article?");
						  builder.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialogInterface, int i) {
									
									    		  	// Both parallel lists drop the same position;
									    		  	// valid_articles.get(position) is read before its
									    		  	// removal so RemoveArticle gets the value belonging
									    		  	// to the deleted row.
									    		  	articles.remove(position);
									    		  	saveadpter2.notifyDataSetChanged();
									    		  	
									    		  	new RemoveArticle(valid_articles.get(position)).execute();
									    		  	valid_articles.remove(position);
							  }
						  });
						  
						  builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog, int which) {
						  		  dialog.cancel();
						  }
						  });
						  
						  builder.create().show();
						return true;
					}
	            	
	            });
		}
	}

	/**
	 * Deletes depth first because a directory can only be deleted once it is empty: children are
	 * removed before the directory itself.
	 */
	public static void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child);

	    fileOrDirectory.delete();
	}
	
	/**
	 * Adapter for the local list; it reads from the same ArrayList the fragment edits.
	 */
	public class SavedArticleAdapter extends BaseAdapter
	{
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<SavedArticle> mArticlelist;
		
		public SavedArticleAdapter(Context c, ArrayList<SavedArticle> mArticles){
			mContext = c;
			mArticlelist = mArticles;
			mInflater = LayoutInflater.from(c);
			
		}
		
		@Override
		public int getCount() {
			return mArticlelist.size();
		}

		@Override
		public SavedArticle getItem(int position) {
			if(mArticlelist != null )
				return mArticlelist.get(position);
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			
			
			View current_view;
			// A recycled row view is reused to avoid inflating a new one for every row.
			if(view != null){
				current_view = view;
			}else{
				current_view = mInflater.inflate(R.layout.adapter_saved_article2, group, false);
			}
			
			// Even rows (0, 2, 4 …) get the dark background.
			// Odd rows get the layout's own, as a reused row view may come from an even row.
			if(position % 2 == 0){
	        	current_view.findViewById(R.id.saved_article_bg).setBackground(getActivity().getResources().getDrawable(R.drawable.saved_dark_bg));
	        } else {
	        	current_view.findViewById(R.id.saved_article_bg).setBackgroundResource(R.color.saved_row_bg);
	        }
			
			final TextView text = (TextView)current_view.findViewById(R.id.edition_heading);
			final TextView textview = (TextView)current_view.findViewById(R.id.edition_no);
			
			text.setText(mArticlelist.get(position).titre1);
			
			// Rows with a stored edition date show it; otherwise they fall back to the edition id
			// text.
			if(mArticlelist.get(position).editiondate!=null)
				textview.setText(mArticlelist.get(position).editiondate);
			else
				textview.setText(mArticlelist.get(position).editionId);
			
			return current_view;
		
		}
		
		
	}
	
	 /**
	  * Adapter for the server list; each row starts with placeholder text that a SetTitle task
	  * later replaces.
	  */
	 public class SavedArticleAdapter2 extends BaseAdapter
		{
			private Context mContext;
			private LayoutInflater mInflater;
			private List<Article> mArticlelist;
			
			public SavedArticleAdapter2(Context c, List<Article> mArticles){
				mContext = c;
				mArticlelist = mArticles;
				mInflater = LayoutInflater.from(c);
			}
			
			@Override
			public int getCount() {
				return mArticlelist.size();
			}

			@Override
			public Article getItem(int position) {
				if(mArticlelist != null )
					return mArticlelist.get(position);
				
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup group) {
				
				// A fresh row view is inflated on every call, so odd rows always keep the layout's
				// default background and need no reset.
				view = mInflater.inflate(R.layout.adapter_saved_article2, group, false);
				
				if(position % 2 == 0){
		        	view.findViewById(R.id.saved_article_bg).setBackground(getActivity().getResources().getDrawable(R.drawable.saved_dark_bg));
		        }
				
				final TextView text = (TextView)view.findViewById(R.id.edition_heading);
				final TextView textview = (TextView)view.findViewById(R.id.edition_no);
				
				try {
					// Installs a 10 MB (10*1024*1024 bytes) HTTP response cache in the app cache
					// directory's http folder; SetTitle's connections use it through
					// setUseCaches(true).
					HttpResponseCache.install(new File(getActivity().getCacheDir(), "http"), 10*1024*1024);
			    } catch (IOException e) {
			        Log.i("CACHE", "HTTP response cache installation failed:" + e);
			    }

			    HttpResponseCache cache = HttpResponseCache.getInstalled();
			    if (cache != null) {
			        // Flushing writes buffered cache entries to disk so responses cached by
			        // earlier rows persist.
			        cache.flush();
			    }
				
				// Placeholder text built from the numeric ids, shown until SetTitle's response
				// arrives.
				text.setText("Article " + mArticlelist.get(position).articleId);
				textview.setText("Edition "+mArticlelist.get(position).editionId);
				
				// One background request per row build; its result is written into this row's two
				// TextViews.
				SetTitle set_title = new SetTitle(mArticlelist.get(position).editionId, String.valueOf(mArticlelist.get(position).articleId), text, textview);
	    		set_title.execute();
				
				return view;
			
			}
			
			
		}
	
	/**
	 * Fetches user info with the stored login token and stores the saved and valid article lists
	 * in the fragment's fields.
	 */
	private class RetrieveUser extends AsyncTask<Void, Void, Boolean>{ 
		
		private String resp;
		int exception  = 0;
		APIExecutor apiExecutor;
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			apiExecutor = new APIExecutor(getActivity());
			UserTokenResponse userValues = new UserTokenResponse();
			 Map<String, String> param = new LinkedHashMap<String, String>(); 
			try {
				
				Map<String, String> formData = new LinkedHashMap<String, String>();
				formData.put("token", PrefrenceUtils.getLoginToken());
				
				userValues = (UserTokenResponse) apiExecutor.executeAndGet(
						APIConstants.NewsApiTypes.USER_INFO.url,
						formData,
						new User2Handler(NewsOMeticApplication.getInstance(),
								APIConstants.NewsApiTypes.USER_INFO), APIExecutor.RequestType.GET);
				
				// Both lists come from the same response, which is what keeps articles and
				// valid_articles aligned by position.
				articles = userValues.getUserValues().saved_articles;
				valid_articles = userValues.getUserValues().valid_articles;
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a null response field, counts as failure and leads to
				// the retry layout.
				return false;
			}
			finally{
				// The executor is released on both success and failure.
				apiExecutor.release();
			}
		 	
		}
		  
		@Override
	    protected void onPostExecute(final Boolean success) {
			// A list is shown only when the request succeeded and returned at least one article; a
			// null or empty list shows the retry layout instead.
			if(articles != null){
				if(articles.size() != 0 && success)
					setGridView();
				else
					retry();
			}else
				retry();
	    }
	}
	
	/**
	 * Downloads an older edition so setEdition can read the clicked article's image URLs from it.
	 */
	private class RetrieveEditionOld extends AsyncTask<String, Void, Boolean> {
		
		private int mPostion;
		private final List<Article> articles;
		private final int index;
		Edition editions = null;
		
		public RetrieveEditionOld(int position, List<Article> mArticles) {
			articles = mArticles;
			mPostion = position;
			
			// Here editionId is parsed as a bare number, with no "Edition " prefix stripped,
			// giving the same offset as in setGridView: last 50 and id 47 give 2.
			index = PrefrenceUtils.getEditionLast()-Integer.parseInt(articles.get(mPostion).editionId)-1;
			
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			final APIExecutor apiExecutor = new APIExecutor(getActivity());
			try {
				
				final Map<String, String> formData = new LinkedHashMap<String, String>();
				formData.put("device", "android_tablet");
				// The offset is sent as the edition parameter and also stored on the result as
				// editionIndex.
				formData.put("edition", Integer.toString(index));
				
				editions = ((EditionResponse) apiExecutor.executeAndGet(
						APIConstants.NewsApiTypes.OLD_EDITION.url,
						formData,
						new EditionHandler(getActivity(),
								APIConstants.NewsApiTypes.OLD_EDITION), APIExecutor.RequestType.GET)).getEdition();
				
				editions.editionIndex = index;
				
				return true;
			} catch (APIHandlingException | IOException e) {
				e.printStackTrace();
			}
			finally{
				apiExecutor.release();
			}
			// Reached only after an API or IO exception; onPostExecute then hides the progress
			// indicator and shows a short failure toast.
			return false;
		}
		 
		@Override
	    protected void onPostExecute(final Boolean success) {
			if (success) {
				setEdition(editions, articles, mPostion);
			}else{
				if(getView() != null){
					getView().findViewById(R.id.progress).setVisibility(View.GONE);
					Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
				}
			}
	    }
	}
	
	/**
	 * Opens the clicked server article using image URLs taken from the downloaded edition; it runs
	 * on the main thread from either edition task.
	 */
	public void setEdition(final Edition edition, final List<Article> saved, final int position){
		
		final Article clickedArticle = saved.get(position);
		
		// articleId is 1-based while articleList is 0-based: article 3 is read from articleList
		// position 2.
		int articleIndex = clickedArticle.articleId -1;
		
		Intent intent = new Intent(getActivity(),SavedArticleActivity.class);
		intent.putExtra("article_index", articleIndex);
		// Same offset formula as the edition tasks, so the current edition is passed as -1.
		intent.putExtra("edition_index", PrefrenceUtils.getEditionLast()-Integer.parseInt(clickedArticle.editionId)-1);
		intent.putExtra("edition_id", "Edition "+clickedArticle.editionId);
		intent.putExtra("image_1", edition.articleList.get(articleIndex).articleBackgImageUrl);
		intent.putExtra("image_2", edition.articleList.get(articleIndex).articleImageUrl);
		if (getView() != null) {
			getView().findViewById(R.id.progress).setVisibility(View.GONE);
		}
		getActivity().startActivity(intent);
		
	}
	
	/**
	 * Downloads the current edition; unlike RetrieveEditionOld it sends no edition parameter and
	 * sets no editionIndex.
	 */
	private class RetrieveEditionCurrent extends AsyncTask<String, Void, Boolean> {
		
		private int mPostion;
		private final List<Article> articles;
		Edition editions = null;
		
		public RetrieveEditionCurrent(int position, List<Article> mArticles) {
			articles = mArticles;
			mPostion = position;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			final APIExecutor apiExecutor = new APIExecutor(getActivity());
			try {
				
				final Map<String, String> formData = new LinkedHashMap<String, String>();
				formData.put("device", "android_tablet");
				
				editions = ((EditionResponse) apiExecutor.executeAndGet(
						APIConstants.NewsApiTypes.CURRENT_EDITION.url,
						formData,
						new EditionHandler(getActivity(),
								APIConstants.NewsApiTypes.CURRENT_EDITION), APIExecutor.RequestType.GET)).getEdition();
				return true;
			} catch (APIHandlingException | IOException e) {
				e.printStackTrace();
			}
			finally{
				apiExecutor.release();
			}
			return false;
		}
		 
		@Override
	    protected void onPostExecute(final Boolean success) {
			if (success) {
				setEdition(editions, articles, mPostion);
				
			}else{
				if(getView() != null){
					getView().findViewById(R.id.progress).setVisibility(View.GONE);
					Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
				}
			}
	    }
	}
	
	/**
	 * Looks up one article's title and edition date and writes them into the given row views once
	 * the response arrives.
	 */
	private class SetTitle extends AsyncTask<String, String, Boolean>{
		
		private final String editionid, articleid;
		private final TextView textviewheading ;
		private final TextView textviewNum ;
		
		private String resp;
		
		
		public SetTitle(final String editionId, final String articleId, final TextView headingView, final TextView numberView){
			editionid = editionId;
			articleid = articleId;
			textviewheading = headingView;
			textviewNum = numberView;
		}
		
		@Override
		protected Boolean doInBackground(final String... params) {
			try {
				String urlAdress = "https://api.example-publisher.example/dynamicv2/content/files/article_lookup.php?edition="+editionid+"&article="+articleid;
				
				final URL url = new URL(urlAdress);
				final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            connection.setRequestMethod("GET");
	            connection.setUseCaches(true);
	            // max-stale of 60 * 60 * 24 * 28 = 2,419,200 seconds (28 days) lets a cached
	            // response up to that age past expiry be served.
	            connection.addRequestProperty("Cache-Control", "max-stale=" + 60 * 60 * 24 * 28);
	            final BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	            final StringBuffer sb = new StringBuffer();
	            while (true) {
	                final String line = rd.readLine();
	                if (line == null) {
	                    break;
	                }
	                sb.append(line);
	            }
	            rd.close();
	            // resp stays null when reading fails, and onPostExecute then leaves the
	            // placeholder text unchanged.
	            resp = sb.toString();
	        } catch (IOException e) {
	            e.printStackTrace();
	            return false;
	        }
	        return true;
		}
		 
		@Override
	    protected void onPostExecute(final Boolean success) {
			if(resp != null){
				try {
					final JSONArray result = new JSONArray(resp);
					// Only the first element of the JSON array is used; a missing key or a
					// non-array body throws JSONException, which is caught and leaves the row as
					// it was.
					String title = ((JSONObject) result.get(0)).getString("titre1");
					
					if(title != null && textviewheading != null){
						textviewheading.setText(title);
					}
					
					title = ((JSONObject)result.get(0)).getString("editiondate_ext");
					
					// An empty edition date is skipped so the placeholder "Edition N" text stays.
					if(title != null && textviewNum != null && !title.equals(""))
						textviewNum.setText(title);
					
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
			}
	    }
	}
	
	/**
	 * Asks the server to delete one saved article, identified by the value passed in from
	 * valid_articles; no result is read and nothing is done after it finishes.
	 */
	private class RemoveArticle extends AsyncTask<String, Void, Boolean>{
		
		private int mIndex;
		public RemoveArticle(int index){
			mIndex = index;
		}
		
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			final APIExecutor apiExecutor = new APIExecutor(getActivity());
			
			try {
				
				final Map<String, String> formData = new LinkedHashMap<String, String>();
				// mIndex holds the valid_articles value passed in, not the list row, and it is
				// sent as the server-side index.
				formData.put("index", String.valueOf(mIndex));
				formData.put("token", PrefrenceUtils.getLoginToken());
				
				// The request goes to the del_saved_article path with the index and the user's
				// login token as form data.
				apiExecutor.execute("/files/del_saved_article.php", formData);
				
				return true;
			} catch (APIHandlingException | IOException e) {
				e.printStackTrace();
			}
			finally{
				apiExecutor.release();
			}
			return false;
		}
		
	}
}
