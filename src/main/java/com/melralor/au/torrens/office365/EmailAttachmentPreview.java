/*
 * Shows an image attachment from an AttachmentVO passed under the "attachment" argument. If the
 * object's path is the empty string, the image is decoded from the Base64 content held in the
 * object. Otherwise it is read from the file at that path, and a missing file leaves the view
 * empty.
 */
package com.melralor.au.torrens.office365;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.model.AttachmentVO;

import java.io.File;

public class EmailAttachmentPreview extends FragmentMelralor {

    private EmailActivity mActivity;
    private ImageView mPreviewIV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.office365_attachment_preview_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        mActivity = (EmailActivity) getActivity();
        mActivity.setTitle(getString(R.string.office365_attachment_title).toUpperCase());

        mPreviewIV = (ImageView) view.findViewById(R.id.attachment_preview_iv);

        Bundle arguments = getArguments();

        // Without this argument the screen shows only the blank ImageView.
        if (arguments != null && arguments.containsKey("attachment")) {
            AttachmentVO attachmentVO = (AttachmentVO) arguments.getSerializable("attachment");

            File file = new File(attachmentVO.getPath());

            if (attachmentVO.getPath().equals("")) {
                // BitmapFactory returns null for data it cannot decode, which leaves the ImageView
                // with no image.
                byte[] data = Base64.decode(attachmentVO.getContentByte(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                mPreviewIV.setImageBitmap(bitmap);
            } else {
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    mPreviewIV.setImageBitmap(bitmap);
                }
            }
        }

        // This screen adds no options menu items.
        setHasOptionsMenu(false);

        return view;
    }
}
