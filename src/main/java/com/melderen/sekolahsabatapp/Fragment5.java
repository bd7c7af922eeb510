/*
 * Shows the profiles the user follows (rows with isfollow = 1) as a list, newest _id first, and
 * opens ChatActivity for the tapped row. onCreateView creates the adapter with no cursor, sets it
 * on the list and starts loader 1. The loader's results reach the adapter through onLoadFinished
 * and are detached in onLoaderReset. Each row shows the name, an unread-count line that hides at
 * zero, and a group image fetched by groupid. Attaching requires a host activity that implements
 * OnFragmentInteractionListener, and it also requests a broadcast-message sync.
 */
package com.melderen.sekolahsabatapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melderen.sekolahsabatapp.imageutils.ImageLoader;
import com.melderen.sekolahsabatapp.models.DataProvider;
import com.melderen.sekolahsabatapp.syncadapter.SyncUtils;

public class Fragment5 extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = Fragment5.class.getName();
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    Context context;
    static OpedApplication Common;
	static OpedApplication oped;
    private static int year;
    private static int month;
    private static int day;
    WebView browser;
    Context ctx;
   ShareExternalServer appUtil;
   public static PhotoCache photoCache;
   public static ImageLoader imgLoader;
   private ContactCursorAdapter ContactCursorAdapter;
   private ListView listView;
   private ActionBar actionBar;
   /**
    * Holds the row's views, found once in newView and stored as the row's tag, so bindView can
    * reuse them on recycled rows without calling findViewById again.
    */
   private static class ViewHolder{
       TextView text1;
       TextView text2;
       TextView textEmail;
       ImageView avatar;
   }
   /**
    * The arguments go into the fragment's Bundle so the framework can restore them when it
    * recreates the fragment; onCreate reads them back.
    */
   public static Fragment5 newInstance(String param1, String param2) {
       Log.d("Fragment5","Fragment5 newInstance");
        Fragment5 fragment = new Fragment5();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public Fragment5() {
    	     Log.d("Fragment5","Fragment5 Constructor");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Fragment5","Fragment5 onCreate");
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);            
        }
		// The application object is cast to OpedApplication, so the host's Application class must
		// be OpedApplication or this line throws ClassCastException.
		oped = (OpedApplication) getActivity().getApplication();
    }
     @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d("Fragment5","Fragment5 onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_fragment5, container, false);
        context = getActivity().getApplicationContext();
       
        listView = (ListView) rootView.findViewById(R.id.contactslist);
        listView.setOnItemClickListener(this);
        // The adapter starts with no cursor and shows an empty list until onLoadFinished supplies
        // the query result.
        ContactCursorAdapter = new ContactCursorAdapter(getActivity(), null);
        listView.setAdapter(ContactCursorAdapter);
        appUtil = new ShareExternalServer();
        photoCache = new PhotoCache(getActivity());
        imgLoader = new ImageLoader(getActivity());
     
       ((ActionBarActivity)getActivity()).getSupportActionBar().setSubtitle("GMAHK Broadcast Message"); 
	
	
	   // Loader id 1 with this fragment as callbacks; if a loader with that id already exists, for
	   // example after a configuration change, it is reused and its last result is delivered
	   // again.
	   getLoaderManager().initLoader(1, null,this);
		
		Log.d("Fragment5", "onCreateView");
       return rootView;    
    }
     
    public void setPostItNotify()
    {
        Log.i(TAG, "setPostItNotify");
    }
	
	
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Log.d("Fragment5","Fragment5 onAttach");
        try {
            mListener = (OnFragmentInteractionListener) activity;
            SyncUtils.TriggerRefreshBroadcastMessage();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		intent.putExtra("profile_id", String.valueOf(id));
		startActivity(intent );
	}
     public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
	 @Override
	    public Loader<Cursor> onCreateLoader(int i, Bundle bundle)
	    {
	       Log.d("Fragment5", "Loader onCreateLoader");
               int isfollow = 1;
               CursorLoader loader = new CursorLoader(
               getActivity(),
               DataProvider.CONTENT_URI_PROFILE,
               new String[]{"_id",
                           "name",
               "email",
           "count",
           "msisdn",
           "groupid"},
               " isfollow = ? ",
               new String[]{""+isfollow},
               "_id DESC"
           );
          return loader;
       }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Log.d("Fragment5", "onLoadFinished");
       // swapCursor, unlike changeCursor, leaves the old cursor open, because the loader owns and
       // closes the cursors it delivers.
       ContactCursorAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d("Fragment5", "onLoaderReset");
        ContactCursorAdapter.swapCursor(null);
    }
    public class ContactCursorAdapter extends CursorAdapter implements ListAdapter {

        private LayoutInflater mInflater;

        public ContactCursorAdapter(Context context, Cursor c) {
            super(context, c, 0);
            Log.d("Fragment5","ContactCursorAdapter");
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
        	Log.d("Fragment5","getCount ");
            if (getCursor() == null) {
                return 0;
            } 
            return super.getCount();
            	 
            
        }

        // The newView method is used to inflate a new view and return it,
        // you don't bind any data to the view at this point.
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
        	Log.d("Fragment5","newView");
            View itemLayoutView = mInflater.inflate(R.layout.main_list_item, parent, false);
            ViewHolder holder = new ViewHolder();
            itemLayoutView.setTag(holder);

            holder.text1 = (TextView) itemLayoutView.findViewById(R.id.text1); //name
            holder.text2 = (TextView) itemLayoutView.findViewById(R.id.text2); //count
            holder.avatar = (ImageView)itemLayoutView.findViewById(R.id.avatar);
            return itemLayoutView;
        }

        // The bindView method is used to bind all data to a given view
        // such as setting the text on a TextView.
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        	Log.d("Fragment5","bindView");
            ViewHolder holder = (ViewHolder)view.getTag();
            holder.text1.setText(cursor.getString(cursor.getColumnIndex("name")));
             // The count line needs a visibility setting on both branches because recycled views
             // keep their earlier state. For example, 1 gives "1 new message", 3 gives "3 new
             // messages", and 0 hides the line.
             int count = cursor.getInt(cursor.getColumnIndex("count"));
             if (count > 0) {
            holder.text2.setVisibility(View.VISIBLE);
           holder.text2.setText(String.format("%d new message%s", count, (count == 1 ? "" : "s")));
              }
             else {
             holder.text2.setVisibility(View.GONE);
                   }
            String msisdn = cursor.getString(cursor.getColumnIndex("msisdn"));
            String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
	        msisdn = Common.TrimMsisdn(msisdn);  
            // The avatar URL is built from the row's groupid, and the groupid is also passed to
            // the image loader with the target view.
            String strURL= Common.getGroupImageUrl(groupid);
            imgLoader.DisplayImage(strURL, holder.avatar,null,groupid);
          
           }
         }
    }
