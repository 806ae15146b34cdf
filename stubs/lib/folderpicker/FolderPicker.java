// Small replacement for the folder picker (the library is not served here): a list of the folders
// under the current one, starting at external storage; a tap opens a folder, ".." goes up, and the
// first row chooses the current folder. With the extra "pickFiles" set, files are listed too and a
// tap on one chooses it. The chosen path is returned in the extra "data".
package lib.folderpicker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FolderPicker extends ListActivity {
    private final List<File> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File folder) {
        rows.clear();
        List<String> names = new ArrayList<>();
        rows.add(folder);
        names.add("[" + folder.getAbsolutePath() + "]");
        if (folder.getParentFile() != null) {
            rows.add(folder.getParentFile());
            names.add("..");
        }
        File[] children = folder.listFiles();
        if (children != null) {
            Arrays.sort(children);
            boolean files = getIntent().getBooleanExtra("pickFiles", false);
            for (File child : children) {
                if (child.isDirectory() || files) {
                    rows.add(child);
                    names.add(child.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File chosen = rows.get(position);
        if (position == 0 || chosen.isFile()) {
            setResult(RESULT_OK, new Intent().putExtra("data", chosen.getAbsolutePath()));
            finish();
        } else {
            show(chosen);
        }
    }
}
