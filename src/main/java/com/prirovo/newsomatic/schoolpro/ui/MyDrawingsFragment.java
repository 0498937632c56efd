/*
 * Shows the user's drawings in a grid and lets a long press delete one, with two separate data
 * paths. When the skip flag is set, the grid lists local .jpg files from FileStorage.LOCATION,
 * oldest first, through MyAdapter2. Otherwise RetrieveUser loads the user's drawing paths and the
 * parallel valid_drawing list from the server, and setGridView shows them through MyAdapter.
 * Deleting a local drawing re-lists the directory. Deleting a server drawing removes the entry
 * from both lists at the same position and sends the matching valid_drawing value to the server
 * through RemoveDrawing.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovo.newsomatic.schoolpro.NewsOMeticApplication;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.api.APIExecutor;
import com.prirovo.newsomatic.schoolpro.api.APIHandlingException;
import com.prirovo.newsomatic.schoolpro.api.User2Handler;
import com.prirovo.newsomatic.schoolpro.api.UserTokenResponse;
import com.prirovo.newsomatic.schoolpro.utils.FileStorage;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyDrawingsFragment extends BaseFragment implements APIConstants {
	
	MyAdapter mAdapter;
	MyAdapter2 mAdapter2;
	/**
	 * The local file list in display order. Long-press positions index into it, so it must stay
	 * the same array that MyAdapter2 was built from.
	 */
	File mFileArray[];
	/**
	 * Parallel to the server drawings list: entry i is the value sent to the server to delete
	 * drawing i. It is assigned on the background thread and read on the UI thread after the task
	 * finishes.
	 */
	private List<Integer> valid_drawing;


	public static MyDrawingsFragment getInstance(Bundle args) {
		MyDrawingsFragment fragment = new MyDrawingsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_drawings, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(PrefrenceUtils.isSkipped()){
			final GridView gridView=(GridView) getView().findViewById(R.id.grid);
			FilenameFilter filter=new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					return name.contains(".jpg");
				}
				
			};
	        // Creating the directory first means a first run lists an empty directory rather than
	        // a missing one. A missing directory would make listFiles return null, and Arrays.sort
	        // would then throw.
	        new File(FileStorage.LOCATION).mkdirs();
	        mFileArray=new File(FileStorage.LOCATION).listFiles(filter);
	       
	        
	        // Ascending by modification time, so files stamped 100 and 200 appear as 100 first,
	        // giving the oldest drawing at grid position 0.
	        Arrays.sort(mFileArray, new Comparator<File>() {
	            public int compare(File f1, File f2)
	            {
	                // For ascending order
	                return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
	            } 
	        });


	        
			gridView.setAdapter(mAdapter2=new MyAdapter2(sActivityInstance, mFileArray));;
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("News-O-Matic");
                    builder.setMessage("Do you want to delete this drawing?");
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog's position is the one captured at long-press time. It
                            // matches mFileArray only because the adapter and the array are
                            // replaced together below.
                            File file = new File(mFileArray[position].getAbsolutePath());
                            file.delete();
                      
                            File f= new File(FileStorage.LOCATION);
                            
                            
                            // The directory is re-listed and re-sorted, and a new adapter is set,
                            // because a Java array cannot shrink. This also picks up any other
                            // file changes since the last listing.
                            mFileArray= f.listFiles(new FilenameFilter() {

                                @Override
                                public boolean accept(File dir, String name) {
                                    return name.contains(".jpg");
                                }

                            });
                            
                            Arrays.sort(mFileArray, new Comparator<File>() {
                                public int compare(File f1, File f2)
                                {
                                    // For ascending order
                                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                                } 
                            });


                            
                            mAdapter2 = new MyAdapter2(sActivityInstance, mFileArray);
                            gridView.setAdapter(mAdapter2);

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return true;
                }

            });

		}else{

			new RetrieveUser().execute();

		}

	}
	
	private void setGridView(final List<String> drawings){
		// The retrieval task can finish after the fragment's view is gone, and then there is no
		// grid to fill.
		if(getView()!=null){
			GridView gridView=(GridView) getView().findViewById(R.id.grid);
			gridView.setAdapter(mAdapter=new MyAdapter(sActivityInstance, drawings));;
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("News-O-Matic");
					builder.setMessage("Do you want to delete this drawing?");
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both lists shrink at the same position, which keeps them aligned.
							// The server value is read before valid_drawing.remove. Example:
							// drawings [a,b,c] and valid_drawing [0,2,5], long-press on b: b is
							// removed, 2 is sent, and valid_drawing becomes [0,5].
							drawings.remove(position);
							mAdapter.notifyDataSetChanged();
							new RemoveDrawing(valid_drawing.get(position)).execute();
                            valid_drawing.remove(position);

						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					return true;
				}
			});
		}

	}
	
	
	/**
	 * Posts the drawing's server index and the login token to the delete endpoint. doInBackground
	 * yields true only when execute returns without an API or I/O exception. The executor is
	 * released in every case.
	 */
	private class RemoveDrawing extends AsyncTask<String, Void, Boolean>{  
		private int mIndex; 
		
		public RemoveDrawing(int index) {
			this.mIndex = index;
		}
		
		@Override
		protected Boolean doInBackground(String... arg0) {
			APIExecutor apiExecutor = new APIExecutor(getActivity());
			try {
                Map<String, String> postParams = new LinkedHashMap<String, String>();
                postParams.put("index", String.valueOf(mIndex));
                postParams.put("token",  PrefrenceUtils.getLoginToken());
                apiExecutor.execute("/files/del_drawing.php",postParams);
                
                
			}catch (APIHandlingException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}finally{
				apiExecutor.release();
			}
			return true;
		}
		
	}

	/**
	 * Fetches the user record with the login token and pulls out the drawing paths and
	 * valid_drawing. The exception field records 1 for an API error and 2 for an I/O error.
	 */
	private class RetrieveUser extends AsyncTask<Void, Void, Boolean>{
		int exception=0;
		private String resp;
		APIExecutor apiExecutor;
		/**
		 * Starts as an empty list, so after a failed request onPostExecute still sets an empty
		 * grid. A null drawings value in the response skips the grid entirely.
		 */
		public List<String> drawings = new ArrayList<String>();
		@Override
		protected Boolean doInBackground(Void... params) {
			apiExecutor = new APIExecutor(getActivity());
			UserTokenResponse resp = new UserTokenResponse();
			Map<String, String> postParams = new LinkedHashMap<String, String>();
			try {
				postParams.put("token",  PrefrenceUtils.getLoginToken());
				resp = (UserTokenResponse)apiExecutor.executeAndGet(NewsApiTypes.USER_INFO.url, postParams, 
						new User2Handler(NewsOMeticApplication.getInstance(), NewsApiTypes.USER_INFO), APIExecutor.RequestType.GET);

				drawings = resp.getUserValues().drawings;
				valid_drawing=resp.getUserValues().valid_drawing;

			} catch (APIHandlingException e) {
				e.printStackTrace();
				exception=1;
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				exception=2;
				return false;
			}finally{
				apiExecutor.release();
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (drawings != null) {
				setGridView(drawings);
			}
		}

	}
	
	/**
	 * Adapter over the local drawing files. Each cell is loaded by Universal Image Loader from the
	 * file path.
	 */
	private class MyAdapter2 extends BaseAdapter {
		private LayoutInflater inflater;
		private File items[];
		
		public MyAdapter2(Context context, File[] items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}
		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view==null) {
				view = inflater.inflate(R.layout.e_grid_imageview, parent, false);
				// The ImageView is cached in the recycled view's tag under its own id, so later
				// calls skip findViewById.
				view.setTag(R.id.imagePic, view.findViewById(R.id.imagePic));
			}
			ImageView imagePic = (ImageView)view.getTag(R.id.imagePic);
			Log.e("items[i].getAbsolutePath()",""+items[position].getAbsolutePath());
			ImageLoader.getInstance().displayImage("file://"+items[position].getAbsolutePath(), imagePic);
			
			
			return view;
		}
	}

    /**
     * Adapter over the server drawing list. It holds the same List object that the delete handler
     * edits, so notifyDataSetChanged shows the removal.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> items;

        public MyAdapter(Context context, List<String> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view==null) {
				view = inflater.inflate(R.layout.e_grid_imageview, parent, false);
				view.setTag(R.id.imagePic, view.findViewById(R.id.imagePic));
			}
			ImageView imagePic = (ImageView)view.getTag(R.id.imagePic);

				// Each item is a path on the server, appended to a fixed base address, and Picasso
				// loads it into the cell.
				Picasso.with(getActivity()).load("https://app-server.example" + items.get(position)).into(imagePic);

			
			
			return view;
		}
	}

}
