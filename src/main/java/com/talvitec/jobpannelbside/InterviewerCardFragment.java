/*
 * Reusable card showing an applicant's profile. The layout is inflated in onCreateView, and setup
 * later fills it from a User and a UserHighlight, so setup only works once the fragment's view
 * exists.
 */
package com.talvitec.jobpannelbside;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvitec.jobpannelbside.model.User;
import com.talvitec.jobpannelbside.model.UserHighlight;
import com.talvitec.jobpannelbside.util.CircleTransform;
import com.squareup.picasso.Picasso;

public class InterviewerCardFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interviewer_card, container, false);
    }

    public void setup(User user, UserHighlight userHighlight) {
        View view = getView();

        ImageView avatar_iv = (ImageView)view.findViewById(R.id.avatar_iv);
        TextView name_tv = (TextView)view.findViewById(R.id.name_tv);
        ImageView gender_indicator = (ImageView)view.findViewById(R.id.gender_indicator);
        TextView age_tv = (TextView)view.findViewById(R.id.age_tv);
        TextView born_place_tv = (TextView)view.findViewById(R.id.born_place_tv);
        TextView education_tv = (TextView)view.findViewById(R.id.education_tv);
        TextView id_tv = (TextView)view.findViewById(R.id.id_tv);
        TextView skill0_tv = (TextView)view.findViewById(R.id.skill0_tv);
        TextView skill1_tv = (TextView)view.findViewById(R.id.skill1_tv);
        TextView skill2_tv = (TextView)view.findViewById(R.id.skill2_tv);

        // The avatar is loaded only for a non-empty icon URL. Picasso shows default_avatar while
        // loading and crops the image with CircleTransform. With an empty icon, the layout's own
        // image stays.
        if (user.getIcon().length() > 0) {
            Picasso.with(getActivity()).load(user.getIcon()).placeholder(R.mipmap.default_avatar).transform(new CircleTransform()).into(avatar_iv);
        }

        name_tv.setText(user.getName());

        // Only an exact match with this one gender string picks the male indicator. Every other
        // value, including an empty one, shows the female indicator.
        if (user.getGender().equals("男")) {
            gender_indicator.setImageResource(R.mipmap.male_indicator);
        }
        else {
            gender_indicator.setImageResource(R.mipmap.female_indicator);
        }

        age_tv.setText("" + user.getAge());
        born_place_tv.setText(user.getNativePlace().getName());
        education_tv.setText(user.getEducation());
        // The id code is shown with a fixed suffix appended.
        id_tv.setText(user.getIdCode() + "(已认证)");

        // Fills up to three skill labels from the highlights in order and hides the rest with
        // GONE. With two highlights the third label is hidden, and any highlights beyond the third
        // are not shown.
        TextView[] skillTVs = new TextView[]{skill0_tv, skill1_tv, skill2_tv};
        for (int i = 0; i < 3; i++) {
            TextView tv = skillTVs[i];

            if (i < userHighlight.getHightlights().size()) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(userHighlight.getHightlights().get(i));
            }
            else {
                tv.setVisibility(View.GONE);
            }
        }
    }
}
