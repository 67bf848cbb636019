package com.briretix.student.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.fragmentContainer;
import com.briretix.student.lib.adapter.FileBrowseAdapter;

/**
 * 浏览 tab of the quote screen: the four file roots of FileBrowseAdapter. My collection and my
 * files open the user's mini-lesson and file directories, organisation files open the file
 * library list; the class files entry is disabled by the adapter.
 */
public class FileBrowseFragment extends BaseFragment implements FileBrowseAdapter.Listener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_browse, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new FileBrowseAdapter(getActivity(), this));
        return view;
    }

    /**
     * Opens MyFileFolderFragment: type "0" lists a directory by id, type "1" the file libraries.
     */
    @Override
    public void itemClicked(int pos) {
        String type;
        String folderId;
        String folderName;
        // Position 2, the class files, falls to default and opens nothing, matching the disabled
        // row.
        switch (pos) {
            case 0:
                type = "0";
                // Needs a signed-in user; getUser() is used without a null check.
                folderId = appLike.getUser().getMyMini();
                folderName = getString(R.string.my_collect);
                break;
            case 1:
                type = "0";
                folderId = appLike.getUser().getMyFile();
                folderName = getString(R.string.my_file);
                break;
            case 3:
                type = "1";
                // Empty id, because the file library list is not a directory.
                folderId = "";
                folderName = getString(R.string.org_file);
                break;
            default:
                return;
        }
        Intent intent = new Intent(getActivity(), fragmentContainer.class);
        // type is a string extra, "0" or "1", not an int.
        intent.putExtra("type", type);
        intent.putExtra("folderId", folderId);
        intent.putExtra("folderName", folderName);
        // Literal keys; they must equal the names fragmentContainer and MyFileFolderFragment read.
        intent.putExtra("fragment_content", "my file");
        intent.putExtra("no_title_bar", true);
        startActivity(intent);
    }
}
