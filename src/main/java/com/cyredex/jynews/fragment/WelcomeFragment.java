/*
 * Builds one page of a welcome guide, chosen by the "index" argument. Index 0, and any index
 * outside 0 to 5, shows the image loaded by Glide from the "image" argument. Indexes 1 to 4 show
 * bundled guide drawables, and index 5 inflates the last page, whose button starts MainActivity
 * and finishes the host activity. SetResource can later swap the shown image by URI.
 */
package com.cyredex.jynews.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cyredex.jynews.R;
import com.cyredex.jynews.ui.MainActivity;

public class WelcomeFragment extends Fragment {

    private ImageView currentImageWelcome;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Made in code rather than inflated; FIT_XY stretches the picture to fill the page.
        currentImageWelcome = new ImageView(getContext());
        currentImageWelcome.setScaleType(ImageView.ScaleType.FIT_XY);

        //加载传入的图片路径
        String iamgePath= getArguments().getString("image");
        // The "image" path is loaded for every index; indexes 1 to 4 then set their own drawable
        // on the same view.
        if(iamgePath!=null && !iamgePath.isEmpty()){
            try {
                Glide.with(getActivity()).load(iamgePath).into(currentImageWelcome);
            }catch (Exception ex){

            }
        }
        // Bundle.getInt returns 0 when "index" is missing, so such a page shows the "image"
        // picture.
        int index = getArguments().getInt("index");
        switch (index) {
            case 0:
                return currentImageWelcome;
            case 1:
                currentImageWelcome.setImageURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.drawable.guide_002));
                return currentImageWelcome;
            case 2:
                currentImageWelcome.setImageURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.drawable.guide_003));
                return currentImageWelcome;
            case 3:
                currentImageWelcome.setImageURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.drawable.guide_004));
                return currentImageWelcome;
            case 4:
                currentImageWelcome.setImageURI(Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.drawable.guide_005));
                return currentImageWelcome;
            case 5:
                View view = inflater.inflate(R.layout.welcome_lastview, container, false);
                view.findViewById(R.id.button_welcome_in).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        // Finishes the guide's activity so Back from MainActivity does not return
                        // to it.
                        getActivity().finish();
                    }
                });
                return view;
            default:
                return currentImageWelcome;
        }
    }

    /**
     * Needs the view from onCreateView; called earlier, currentImageWelcome is still null.
     */
    public void SetResource(String videoUri) {
        Uri uri = Uri.parse(videoUri);
        currentImageWelcome.setImageURI(uri);
    }

}
