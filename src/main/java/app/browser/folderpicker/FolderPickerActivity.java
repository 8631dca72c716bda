package app.browser.folderpicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.idmbrowser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the sub-folders of the current folder, which starts at the options' initial path; a tap
 * enters one. "New folder" creates a folder under the options' name and enters it; "Select"
 * returns the current folder as "selected_dir" with RESULT_FIRST_USER.
 */
public class FolderPickerActivity extends AppCompatActivity {

    private FolderPickerOptions options;
    private File current;
    private final List<String> folderNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_picker);

        options = (FolderPickerOptions) getIntent().getSerializableExtra("config");

        ListView listView = (ListView) findViewById(R.id.folder_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, folderNames);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                open(new File(current, folderNames.get(position)));
            }
        });

        Button newFolderButton = (Button) findViewById(R.id.btn_new_folder);
        newFolderButton.setVisibility(options.createEnabled ? View.VISIBLE : View.GONE);
        newFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createFolder();
            }
        });

        Button selectButton = (Button) findViewById(R.id.btn_select_folder);
        selectButton.setVisibility(options.selectEnabled ? View.VISIBLE : View.GONE);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_FIRST_USER, new Intent().putExtra("selected_dir", current.getPath()));
                finish();
            }
        });

        open(new File(options.initialPath));
    }

    /**
     * Shows the folder's sub-folders by name, case ignored, and its path as the title.
     */
    private void open(File folder) {
        current = folder;
        setTitle(folder.getPath());

        folderNames.clear();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory())
                    folderNames.add(file.getName());
            }
        }
        Collections.sort(folderNames, String.CASE_INSENSITIVE_ORDER);
        adapter.notifyDataSetChanged();
    }

    private void createFolder() {
        File folder = new File(current, options.newFolderName);
        if (folder.mkdirs())
            open(folder);
    }
}
