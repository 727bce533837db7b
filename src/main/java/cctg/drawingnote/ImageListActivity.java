/*
 * Lets the user pick or type an image file name in the drawingnote folder on external storage and
 * hands it back to the calling activity as a result Intent carrying a FILENAME string and an
 * IS_SAVE flag. onCreate sets MEDIA_PATH, wires the two buttons, builds the load-or-overwrite
 * dialog once and then fills the list through updateImagesList. The images list is shared by three
 * parts: the adapter, the item-click handler that copies a name into the text box, and the
 * context-menu delete, which removes a file and rebuilds the list. Window focus changes are
 * recorded on the application object.
 */
package cctg.drawingnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageListActivity extends Activity
{
    /**
     * Replaced in onCreate by getSDPath() plus "/drawingnote/". It must end with a slash because
     * file names are appended to it directly.
     */
    protected static String MEDIA_PATH = "/storage/emulated/0/drawingnote/";

    protected final static int MENU_LOAD = Menu.FIRST;
    protected final static int MENU_SAVE = Menu.FIRST + 1;

    /**
     * Each row map holds ItemImage (a drawable id), ItemTitle (the file name) and ItemPath (the
     * full path). This same object is the adapter's data, so clearing it in place empties the
     * shown list.
     */
    private ArrayList<HashMap<String, Object>> images = new ArrayList<HashMap<String, Object>>();
    private EditText filenameEditText = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            // If getSDPath returns "" (storage not mounted, or the canonical path failed), this
            // becomes "/drawingnote/".
            MEDIA_PATH = getSDPath() + "/drawingnote/";
            Log.d("ImageListActivity", "MEDIA_PATH=" + MEDIA_PATH);

            setContentView(R.layout.filelist);
            setTitle(R.string.app_name);

            filenameEditText = (EditText) findViewById(R.id.filename);

            Button btnCancel = (Button) findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    finish();
                }
            });

            // Built once and reused for every OK press that names an existing file. Its buttons
            // read the text box at click time, and by then it holds the name with its extension
            // already corrected.
            final AlertDialog dlgAlert = getAlertDialog(getText(R.string.fileExists).toString(), getText(R.string.fileLoadOverwrite).toString());

            Button btnOk = (Button) findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Hides the soft keyboard so it does not cover the toast or dialog shown next.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(filenameEditText.getWindowToken(), 0);

                    String filename = filenameEditText.getText().toString().trim();

                    if ( (filename == null) || (filename.equals("")))
                    {
                        Toast.makeText(ImageListActivity.this, getText(R.string.filenameNeeded).toString(), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // A dot counts only after the first character. "note" becomes "note.png",
                        // "sketch.bmp" becomes "sketch.bmp.png", and "a.JPG" is kept because the
                        // check ignores case. ".png" has its dot at index 0, so it also becomes
                        // ".png.png".
                        if (filename.lastIndexOf(".") > 0)
                        {
                            String postfix = filename.substring(filename.lastIndexOf("."));
                            if (!postfix.equalsIgnoreCase(".png") && !postfix.equalsIgnoreCase(".gif") && !postfix.equalsIgnoreCase(".jpg"))
                            {
                                filename += ".png";
                                // Written back so the dialog handlers, which read the text box
                                // rather than this local, return the same name.
                                filenameEditText.setText(filename);
                            }
                            // else no need to change filename
                        }
                        else
                        {
                            filename += ".png";
                            filenameEditText.setText(filename);
                        }

                        // An existing file makes the user choose between loading and overwriting;
                        // a new name goes straight back as a save.
                        File target = new File(MEDIA_PATH + filename);
                        if (target.exists())
                        {
                            // let user choose one of the following 2 options
                            dlgAlert.show();
                        }
                        else
                        {
                            // Result for a name that does not exist yet: the caller is told to
                            // save under it (IS_SAVE true).
                            Bundle bundle = new Bundle();
                            bundle.putString(DrawingNote.FILENAME, filename);
                            bundle.putBoolean(DrawingNote.IS_SAVE, true);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);

                            ImageListActivity.this.setResult(RESULT_OK, intent);
                            ImageListActivity.this.finish();
                        }
                    }
                }
            });

            updateImagesList();
        }
        catch (NullPointerException e)
        {
            Log.e(getString(R.string.app_name), e.getMessage());
        }
    }

    /**
     * The positive button (fileLoad) returns IS_SAVE false and the negative button (fileOverwrite)
     * returns IS_SAVE true. Both finish with RESULT_OK and the current text-box contents; title
     * and msg only label the dialog.
     */
    private AlertDialog getAlertDialog(String title, String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(getText(R.string.fileLoad).toString(), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Bundle bundle = new Bundle();
                bundle.putString(DrawingNote.FILENAME, filenameEditText.getText().toString());
                bundle.putBoolean(DrawingNote.IS_SAVE, false);
                Intent intent = new Intent();
                intent.putExtras(bundle);

                ImageListActivity.this.setResult(RESULT_OK, intent);
                ImageListActivity.this.finish();
            }
        });

        builder.setNegativeButton(getText(R.string.fileOverwrite).toString(), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                Bundle bundle = new Bundle();
                bundle.putString(DrawingNote.FILENAME, filenameEditText.getText().toString());
                bundle.putBoolean(DrawingNote.IS_SAVE, true);
                Intent intent = new Intent();
                intent.putExtras(bundle);

                ImageListActivity.this.setResult(RESULT_OK, intent);
                ImageListActivity.this.finish();
            }
        });

        return builder.create();
    }

    /**
     * 获取储存卡的路径
     *
     * @return
     */
    public String getSDPath()
    {
        File sdDir = null;
        // Returns the storage root, not the subfolder, and creates the drawingnote subfolder as a
        // side effect. Returns "" when storage is not mounted or the canonical path throws.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // 判断sd卡是否存在
        if (sdCardExist)
        {
            // 获取跟目录
            sdDir = Environment.getExternalStorageDirectory();
            try
            {
                final String path = sdDir.getCanonicalPath() + File.separator + "drawingnote";
                final File root = new File(path);
                if (!root.exists())
                {
                    root.mkdirs();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return "";
            }
        }
        // sdDir stays null only when storage was not mounted.
        return (sdDir != null) ? sdDir.getPath() : "";
    }

    public void updateImagesList()
    {
        File root = new File(MEDIA_PATH);
        // listFiles returns null when the folder is missing or is not a directory; that case is
        // handled by the else branch below.
        File[] files = root.listFiles(new ImageFilter());

        if ( (files != null) && (files.length > 0))
        {
            // Cleared before refilling so that repeated calls, such as after a delete, do not add
            // duplicate rows.
            images.clear();
            Log.d("ImageListActivity", "listFiles");
            for (File file : files)
            {
                HashMap<String, Object> item = new HashMap<String, Object>();
                item.put("ItemImage", R.drawable.img);
                item.put("ItemTitle", file.getName());
                item.put("ItemPath", file.getPath());
                images.add(item);
            }

            ListView listView = (ListView) findViewById(R.id.list);
            listView.requestFocus();

            // Only ItemImage and ItemTitle are bound to row views; ItemPath is read only by the
            // click and menu handlers.
            SimpleAdapter sa = new SimpleAdapter(this, images, R.layout.fileitem, new String[]
                    {
                        "ItemImage", "ItemTitle"
                    },
                    new int[]
                    {
                        R.id.ItemImage, R.id.ItemTitle
                    });
            listView.setAdapter(sa);

            // A new adapter and new listeners are attached on every call with files, replacing the
            // ones set before.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Get the items at position
                    HashMap<String, Object> item = images.get(position);
                    // position indexes images directly, which holds because the adapter was built
                    // from this same list.
                    filenameEditText.setText((String) item.get("ItemTitle"));
                    // Selecting the text means typing replaces the chosen name instead of
                    // appending to it.
                    filenameEditText.selectAll();
                    Log.d("ImageListActivity", "ItemTitle=" + item.get("ItemTitle") + ", ItemPath=" + item.get("ItemPath"));
                }
            });
            listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
            {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
                {
                    ListView lv = (ListView) v;
                    Log.d("ImageListActivity", "You clicked position " + lv.getSelectedItemPosition() + ", id=" + lv.getSelectedItemId());
                    menu.setHeaderTitle(getText(R.string.fileOperation).toString());

                    // Item ids 0 (delete) and 1 (cancel) are the values switched on in
                    // onContextItemSelected.
                    menu.add(0, 0, 0, getText(R.string.fileDelete).toString());
                    menu.add(0, 1, 0, getText(R.string.Cancel).toString());
                }
            });
        }
        else
        {
            // no images left: empty the list that is already shown
            images.clear();
            // With no images, the adapter from an earlier call, if any, is told its now-empty data
            // changed so stale rows disappear.
            ListView listView = (ListView) findViewById(R.id.list);
            if (listView != null && listView.getAdapter() instanceof SimpleAdapter)
            {
                ((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Menu items not raised from an adapter row carry no position, so they are left unhandled.
        if (!(item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo))
        {
            return false;
        }

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ListView listView = (ListView) findViewById(R.id.list);
        // The adapter returns the row's HashMap, the same object held in images.
        HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(menuInfo.position);

        Log.d("ImageListActivity", "onContextItemSelected ItemTitle=" + map.get("ItemTitle") + ", ItemPath=" + map.get("ItemPath"));
        String ItemTitle = map.get("ItemTitle").toString();
        String ItemPath = map.get("ItemPath").toString();

        switch (item.getItemId())
        {
            case 0:
                if (ItemPath != null)
                {
                    File file = new File(ItemPath);
                    if (file != null && file.exists())
                    {
                        file.delete();
                    }
                }
                // The list is rebuilt first. The toast then checks whether the file still exists,
                // so a failed delete shows fileNotDeleted instead of fileDeleted.
                updateImagesList();
                Toast.makeText(ImageListActivity.this, ItemTitle + " " + getText(new File(ItemPath).exists() ? R.string.fileNotDeleted : R.string.fileDeleted).toString(), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                break;
        }

        return super.onContextItemSelected(item);
    }

    // get focus flag
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        DrawingApplication appState = (DrawingApplication) getApplicationContext();
        // Stores this screen's focus state on the shared application object; the result of
        // checkFocus is only logged here.
        appState.focus_ImageListActivity = hasFocus;
        Log.d(DrawingNote.DrawingNoteApp, "ImageListActivity onWindowFocusChanged=" + hasFocus + ", checkFocus result=" + appState.checkFocus());
    }

    class ImageFilter implements FilenameFilter
    {
        @Override
        public boolean accept(File dir, String name)
        {
            boolean ret = false;

            // Uses the same extension rule as the OK handler, so names the list shows are names OK
            // accepts without change. A bare ".png" is not listed.
            if (name.lastIndexOf(".") > 0)
            {
                String postfix = name.substring(name.lastIndexOf("."));
                if (postfix.equalsIgnoreCase(".png") || postfix.equalsIgnoreCase(".gif") || postfix.equalsIgnoreCase(".jpg"))
                {
                    ret = true;
                }
            }

            return ret;
        }
    }
}
