/*
 * Help screen that pages through eight images, with a tab indicator and Back/Next icons. The
 * icons, and a tap on most images, move the pager by one page. manageControlButtons hides Back on
 * the first page, hides Next on the last, and closes the screen when given page -1. Because the
 * adapter also calls manageControlButtons from finishUpdate, icon visibility follows swipes too.
 * The last image instead opens an email chooser addressed to the support address.
 */
package ako.loqboa.rebootq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TabPageIndicator;

public class Help extends SherlockActivity {
    final Context mContext = this;
    final String TAG = "FRP_Help";
    private ViewPager helpPager;
    private HelpPagerAdapter helpAdapter;
    /**
     * Page count used by getCount and by the last-page check in manageControlButtons.
     * instantiateItem indexes imgIds by position with no bounds check, so imgIds must hold at
     * least this many entries (it holds 8).
     */
    private static int  NUM_VIEWS  = 8;
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnBool = true;
		switch (item.getItemId()) {
			
			// The up arrow enabled in onCreate arrives as android.R.id.home and simply closes the
			// help screen.
			case android.R.id.home:
				finish();
				break;
	            
			default: returnBool = super.onOptionsItemSelected(item);
		}
	    return returnBool;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.help_title);
        
        
        helpAdapter = new HelpPagerAdapter();
        helpPager = (ViewPager)findViewById(R.id.helppager);
        helpPager.setAdapter(helpAdapter);
        
        TabPageIndicator helpIndicator = (TabPageIndicator)findViewById(R.id.helptabs);
        // Binding the indicator to the pager makes it show the adapter's getPageTitle values as
        // tabs and follow page changes.
        helpIndicator.setViewPager(helpPager);
     
        ImageView imgBack = (ImageView) findViewById(R.id.imgIconBack);
        imgBack.setOnClickListener(processBackClick);
        ImageView imgNext = (ImageView) findViewById(R.id.imgIconNext);
        imgNext.setOnClickListener(processNextClick);
    }
    
    View.OnClickListener processBackClick = new View.OnClickListener() {

        @Override
        public void onClick(View viewParam) {
			 int index = helpPager.getCurrentItem();
             // manageControlButtons receives index-1 whatever page the pager actually settles on.
             // From page 0 it receives -1, which finishes the activity.
             helpPager.setCurrentItem(index-1, true);
			 manageControlButtons(index-1);
        }
    };
    
    View.OnClickListener processNextClick = new View.OnClickListener() {

        @Override
        public void onClick(View viewParam) {
			 int index = helpPager.getCurrentItem();
			 // Mirrors the Back arithmetic. From page 6 this moves to page 7, the last page, where
			 // manageControlButtons hides Next.
			 helpPager.setCurrentItem(index+1, true);
			 manageControlButtons(index+1);
        }
    };
       
    /**
     * Takes the intended page index instead of reading the pager, which is what lets it see -1.
     * The rules are: 0 hides Back, -1 finishes, and NUM_VIEWS-1 (7) hides Next. Any other value
     * shows both icons.
     */
    private void manageControlButtons(int index) {
    	ImageView imgIconNext = (ImageView) findViewById(R.id.imgIconNext);
        ImageView imgIconBack = (ImageView) findViewById(R.id.imgIconBack);
       
        if (index == 0) {
     	   imgIconBack.setVisibility(View.GONE);
        } else {
           imgIconBack.setVisibility(View.VISIBLE);
        }
        
        if (index == -1) {
     	   finish();
        }
        
        
        if (index == (NUM_VIEWS-1)) {
            imgIconNext.setVisibility(View.GONE);
        } else {
            imgIconNext.setVisibility(View.VISIBLE);
        } 
    }
       
	// A method that will display a dialog with a proper message
	public void showDialog(String strTitle, String strMessage, String strButton) {
	    // Shows a dialog whose single button has an empty listener, so pressing it only dismisses
	    // the dialog.
	    new AlertDialog.Builder(mContext)
	    .setTitle(strTitle)
	    .setMessage(strMessage)
	    .setNegativeButton(strButton, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int whichButton) {}
	        }
	    ).show();
	}
	
    /**
     * Adapter that builds one ImageView per page from imgIds and supplies titles from TAB_TITLES.
     * It also resyncs the arrow icons after each pager update.
     */
    private class HelpPagerAdapter extends PagerAdapter {
    
    	// IDs of the Drawables
        int[] imgIds = new int[]{
        		R.drawable.help_1,
        		R.drawable.help_2,
        		R.drawable.help_3,
        		R.drawable.help_4,
        		R.drawable.help_5,
        		R.drawable.help_6,
        		R.drawable.help_7,
        		R.drawable.help_support
        	};    
        /**
         * The titles are resolved with getString when the adapter is constructed, which onCreate
         * does after super.onCreate.
         */
        private final String[] TAB_TITLES = { getString(R.string.help_title_main), getString(R.string.help_title_settings), getString(R.string.help_title_excludelist), getString(R.string.help_title_autoreboot1), getString(R.string.help_title_autoreboot2), getString(R.string.help_title_notification), getString(R.string.help_title_shortcut), getString(R.string.help_title_support) };
    
		public HelpPagerAdapter (){
			// Empty constructor
		}
		
		@Override
		public int getCount() {
			return NUM_VIEWS;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imgHelp = new ImageView(mContext);
			
			// position indexes imgIds directly, so valid positions run from 0 to 7.
			Drawable currHelpDrawable = getResources().getDrawable(imgIds[position]);
			
			imgHelp.setImageDrawable(currHelpDrawable);
			
	        // Page 7 is the support page, where a tap starts an email send instead of advancing.
	        if (position == 7) {
	        	imgHelp.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		   public void onClick(View v) {
	    		    // Send an email to Support
	    			Intent intent = new Intent(Intent.ACTION_SEND);
	    			// The message/rfc822 type asks for apps that handle email messages. The body
	    			// is left empty for the user to fill in.
	    			intent.setType("message/rfc822");
	    		    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.support_email)});
	    		    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_support_mail_subject));
	    		    intent.putExtra(Intent.EXTRA_TEXT, "");
	    		    startActivity(Intent.createChooser(intent, getString(R.string.help_support_mail_intent)));
	    		   }
	    		});
	        } else {
	        	// Every other page advances on tap through the same listener as the Next icon,
	        	// including its call to manageControlButtons.
	        	imgHelp.setOnClickListener(processNextClick);
	        }
				    
		    // Now just add ImageView to ViewPager and return it
	        ((ViewPager)container).addView(imgHelp, 0);
			
			return imgHelp;
		}
		
		@Override
	    public CharSequence getPageTitle(int position) {
	        // The modulo keeps the lookup in range for any position. With 8 titles, positions 0 to
	        // 7 map to themselves; for example, position 2 gives the exclude-list title in upper
	        // case.
	        return (TAB_TITLES[position % TAB_TITLES.length]).toUpperCase();
	    }
		
		@Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager)container).removeView((ImageView)view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// An object counts as a page's view only if it is the exact ImageView that
			// instantiateItem returned.
			return view==((ImageView)object);
		}
		
		@Override
		public void finishUpdate (View container) {
			// Runs after the pager finishes adding or removing pages. So swiping to page 7 hides
			// Next even though no icon was tapped.
			int index = helpPager.getCurrentItem();
			manageControlButtons(index);
		}
		
		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no pager state across recreation.
			return null;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
