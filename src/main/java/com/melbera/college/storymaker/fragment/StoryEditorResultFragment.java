/*
 * Shows the result of a saved story: a thumbnail on the share button and the file path taken from
 * the saved URI, plus a back button. Tapping the thumbnail sends the URI to other apps through an
 * ACTION_SEND chooser-less intent, and back returns through
 * StoryEditorActivity.newPipActivity.backFragment().
 */
package com.melbera.college.storymaker.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melbera.college.storymaker.R;
import com.melbera.college.storymaker.activity.StoryEditorActivity;
import com.melbera.college.storymaker.utils.FileUtils;

public class StoryEditorResultFragment extends StoryBaseFragment implements View.OnClickListener {
    Uri savedFileUri;
    private String filePath;

    public StoryEditorResultFragment() {
        // Required empty public constructor
    }

    /**
     * The URI is set straight on the field, not in the arguments Bundle, so it is only present on
     * the instance made here.
     */
    public static final StoryEditorResultFragment newInstance(Uri uri_process) {
        StoryEditorResultFragment fragment = new StoryEditorResultFragment();
        fragment.savedFileUri = uri_process;
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.story_fragment_editor_result, container, false);
        ImageButton btn_share = (ImageButton) view.findViewById(R.id.editor_share_image_button);
        btn_share.setOnClickListener(this);
        // With no URI, the button keeps its layout image and the path text is left as it is.
        if (savedFileUri != null) {
            btn_share.setImageBitmap(FileUtils.getInstance().getUriToBitmap(getActivity(), savedFileUri, 10));
            filePath = FileUtils.getInstance().getUriToPath(getActivity(), savedFileUri);
            ((TextView) view.findViewById(R.id.editor_share_image_path_text_view)).setText(filePath);
        }
        view.findViewById(R.id.editor_share_button_back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor_share_button_back:
                // Goes through the static StoryEditorActivity.newPipActivity, which must be set
                // when this button is tapped.
                StoryEditorActivity.newPipActivity.backFragment();
                return;
            case R.id.editor_share_image_button:
                try {
                    // Shares the saved file as an image stream. FLAG_ACTIVITY_NEW_TASK is set on
                    // the intent.
                    if (savedFileUri != null) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, savedFileUri);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(shareIntent);
                        return;
                    }
                    // Reached only when there is no saved URI.
                    Toast.makeText(getActivity(), getString(R.string.share_image_not_found), Toast.LENGTH_SHORT).show();
                    return;
                } catch (ActivityNotFoundException e) {
                    return;
                }
            default:
                return;
        }
    }
}
