/*
 * Turns a list of HeaderVO groups, each holding a list of ItemsVO contacts, into rows for an
 * ExpandableListView: each group row shows the header type, and each child row shows the contact's
 * phone, email, name and course blocks. A block is shown only when its value is non-null and
 * non-empty. getChildView gives each shown block a tap handler, which calls sendEmail, callPhone
 * or openLink. Those methods start an email chooser, the dialer or the in-app web view activity
 * through the Context given to the constructor. The adapter keeps the caller's list reference
 * rather than a copy, so counts and rows always reflect what that list holds when the list view
 * asks.
 */
package com.melralor.au.torrens.contactus;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.utils.MelralorWebView;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.contactus.model.HeaderVO;
import com.melralor.au.torrens.contactus.model.ItemsVO;

import java.util.List;

public class ContactUsExpandableAdapter extends BaseExpandableListAdapter {


    /**
     * Used both to inflate rows and to start activities. In the shown fragment this is the hosting
     * activity, which lets startActivity run without a new-task flag.
     */
    private Context context;
    /**
     * May be null: getGroupCount then reports zero groups and getGroup returns null.
     * getChildrenCount and getChild index it directly, so they rely on the list view asking for
     * children only of groups that exist. Each HeaderVO's item list must be non-null.
     */
    private List<HeaderVO> headerList;


    public ContactUsExpandableAdapter(List<HeaderVO> listDataHeader, Context context) {
        this.context = context;
        this.headerList = listDataHeader;

    }

    public int getGroupCount() {
        return headerList != null ? headerList.size() : 0;
    }

    public int getChildrenCount(int groupPosition) {
        return headerList.get(groupPosition).getItemsVOList().size();
    }

    public HeaderVO getGroup(int groupPosition) {
        return headerList != null ? headerList.get(groupPosition) : null;
    }

    public ItemsVO getChild(int groupPosition, int childPosititon) {
        return headerList.get(groupPosition).getItemsVOList().get(childPosititon);
    }

    public long getGroupId(int groupPosition) {
        // All ids are 0 and hasStableIds is false, so the list view tracks rows by position, not
        // by id.
        return 0;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final HeaderVO headerTitle = (HeaderVO) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.contact_list_cell_section_normal_p_style1, null);
            TextView dueTodayTitle = (TextView) convertView.findViewById(R.id.contact_area_name);

            // A freshly inflated row keeps the layout's default text when the type is null. A
            // recycled row is set to empty text instead, so the previous group's title does not
            // stay on screen.
            if (headerTitle.getType() != null)
                dueTodayTitle.setText(headerTitle.getType());
        } else {
            TextView dueTodayTitle = (TextView) convertView.findViewById(R.id.contact_area_name);

            if (headerTitle.getType() != null)
                dueTodayTitle.setText(headerTitle.getType());
            else
                dueTodayTitle.setText("");

        }

        return convertView;
    }

    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        final ItemsVO item = getChild(groupPosition, childPosition);
        final TextView phone;
        final TextView course;
        final TextView name;
        TextView mail;
        final LinearLayout topLayout;
        final LinearLayout phonelinear;
        final ImageView img;
        LinearLayout maillinear;
        LinearLayout courselinear;
        final LinearLayout namelinear;


        // Both branches bind the item the same way. Only the fresh-inflation branch stores the
        // layout's original icon in the image tag, and recycled rows read it back from there.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.contact_list_cell_item_normal_p_style1, null);
            phone = (TextView) convertView.findViewById(R.id.contact_phone);
            name = (TextView) convertView.findViewById(R.id.contact_name);
            course = (TextView) convertView.findViewById(R.id.contact_course);
            mail = (TextView) convertView.findViewById(R.id.contact_mail);
            topLayout = (LinearLayout) convertView.findViewById(R.id.toplayout);
            phonelinear = (LinearLayout) convertView.findViewById(R.id.phonelinear);
            maillinear = (LinearLayout) convertView.findViewById(R.id.maillinear);
            courselinear = (LinearLayout) convertView.findViewById(R.id.courselinear);
            namelinear = (LinearLayout) convertView.findViewById(R.id.namelinear);
            img = (ImageView) convertView.findViewById(R.id.name_img);
            // Keeps the layout's own drawable so that a recycled row can restore it before
            // applying a name-specific icon. Otherwise a row that once showed a special icon would
            // keep it for any later contact.
            img.setTag(img.getDrawable());

            // A null or empty phone hides the whole phone block, label included. A non-empty one
            // makes the block and the text visible again, which matters when a recycled row had
            // hidden it.
            if (item.getPhone() != null && !item.getPhone().equalsIgnoreCase("")) {
                phonelinear.setVisibility(View.VISIBLE);
                phone.setVisibility(View.VISIBLE);
                phone.setText(item.getPhone());
            } else {
                phonelinear.setVisibility(View.GONE);
            }

            if (item.getEmail() != null && !item.getEmail().equalsIgnoreCase("")) {
                maillinear.setVisibility(View.VISIBLE);
                mail.setVisibility(View.VISIBLE);
                mail.setText(item.getEmail());
            } else {
                maillinear.setVisibility(View.GONE);
            }
            if (item.getName() != null && !item.getName().equalsIgnoreCase("")) {
                namelinear.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                name.setText(item.getName());
                // Exact, case-sensitive name matches pick a special icon. Any other name keeps the
                // layout's drawable.
                if (item.getName().equals("Services")) {
                    img.setImageResource(R.drawable.services);
                } else if (item.getName().equals("Wellbeing & Diversity")) {
                    img.setImageResource(R.drawable.wellbeing);
                }

            } else {
                namelinear.setVisibility(View.GONE);
            }


            if (item.getCourse() != null && !item.getCourse().equalsIgnoreCase("")) {
                courselinear.setVisibility(View.VISIBLE);
                course.setVisibility(View.VISIBLE);
                course.setText(item.getCourse());
            } else {
                courselinear.setVisibility(View.GONE);
            }


            // Each anonymous listener captures the final item of this bind. Listeners are set
            // again on every bind, so a recycled row never dials or mails the contact it showed
            // before.
            maillinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        // The email block is hidden for empty addresses, so in practice a tap only
                        // reaches here with a non-empty address.
                        if (item.getEmail() != null) {
                            sendEmail(item.getEmail());
                        }
                    }
                }
            });

            phonelinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        if (item.getPhone() != null) {
                            callPhone(item.getPhone());
                        }
                    }
                }
            });

            namelinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception thrown by openLink is caught and ignored, so the tap then
                    // simply does nothing. One example is a null name when uppercasing it.
                    try {
                        if (item != null) {
                            if (item.getLink() != null) {
                                openLink(item);
                            } else {
                                // With no link, the name block becomes non-clickable for this
                                // view. On the next bind setOnClickListener makes the view
                                // clickable again, and the check runs anew.
                                namelinear.setClickable(false);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });


        } else {
            // Recycled rows look up every view again with findViewById, because no view holder is
            // kept.
            phone = (TextView) convertView.findViewById(R.id.contact_phone);
            name = (TextView) convertView.findViewById(R.id.contact_name);
            course = (TextView) convertView.findViewById(R.id.contact_course);
            mail = (TextView) convertView.findViewById(R.id.contact_mail);
            topLayout = (LinearLayout) convertView.findViewById(R.id.toplayout);
            phonelinear = (LinearLayout) convertView.findViewById(R.id.phonelinear);
            maillinear = (LinearLayout) convertView.findViewById(R.id.maillinear);
            courselinear = (LinearLayout) convertView.findViewById(R.id.courselinear);
            namelinear = (LinearLayout) convertView.findViewById(R.id.namelinear);
            img = (ImageView) convertView.findViewById(R.id.name_img);

            if (item.getPhone() != null && !item.getPhone().equalsIgnoreCase("")) {
                phonelinear.setVisibility(View.VISIBLE);
                phone.setVisibility(View.VISIBLE);
                phone.setText(item.getPhone());
            } else {
                phonelinear.setVisibility(View.GONE);
            }

            if (item.getEmail() != null && !item.getEmail().equalsIgnoreCase("")) {
                maillinear.setVisibility(View.VISIBLE);
                mail.setVisibility(View.VISIBLE);
                mail.setText(item.getEmail());
            } else {
                maillinear.setVisibility(View.GONE);
            }
            if (item.getName() != null && !item.getName().equalsIgnoreCase("")) {
                namelinear.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                name.setText(item.getName());
                // Resets the icon from the stored tag before the name checks below. With no name
                // match, a reused row returns to the default icon.
                img.setImageDrawable((Drawable) img.getTag());
                if (item.getName().equals("Services")) {
                    img.setImageResource(R.drawable.services);
                } else if (item.getName().equals("Wellbeing & Diversity")) {
                    img.setImageResource(R.drawable.wellbeing);
                }

            } else {
                namelinear.setVisibility(View.GONE);
            }


            if (item.getCourse() != null && !item.getCourse().equalsIgnoreCase("")) {
                courselinear.setVisibility(View.VISIBLE);
                course.setVisibility(View.VISIBLE);
                course.setText(item.getCourse());
            } else {
                courselinear.setVisibility(View.GONE);
            }


            maillinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        if (item.getEmail() != null) {
                            sendEmail(item.getEmail());
                        }
                    }
                }
            });

            phonelinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null) {
                        if (item.getPhone() != null) {
                            callPhone(item.getPhone());
                        }
                    }
                }
            });

            namelinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (item != null) {
                            if (item.getLink() != null) {
                                openLink(item);
                            } else {
                                namelinear.setClickable(false);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });

        }

        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable as a whole. Taps are handled only by the per-block
        // listeners set in getChildView.
        return false;
    }


    // Call through intent to send emails
    public void sendEmail(String contactMail) {

        // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
        // one-element array.
        String[] toMail = {contactMail};
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:"));
        // setType replaces the data set on the line above. Apps are therefore matched on
        // ACTION_SEND with the text/plain type, and the recipient travels only in the extra.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, toMail);
        try {
            // The chooser lets the user pick a mail app each time. If no app can handle the
            // intent, a short toast shows the error string instead.
            context.startActivity(Intent.createChooser(intent,
                    context.getString(R.string.course_detail_choose_email)));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(
                    context,
                    context.getString(R.string.course_detail_error_send_email),
                    Toast.LENGTH_SHORT).show();
        }
    }


    // Call through intent to call phone numbers
    public void callPhone(String phoneNumber) {
        // For example "12345" becomes "tel:12345". ACTION_DIAL only opens the dialer prefilled and
        // places no call. If no dialer is installed, the tap does nothing.
        String uri = "tel:" + phoneNumber;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }


    }


    // Open web view for preference links
    public void openLink(ItemsVO item) {

        // Opens the link inside the app rather than in an external browser. The name is uppercased
        // for both the title and the screen name, so "Services" is passed as "SERVICES" in each.
        Intent intent = new Intent(context, MelralorWebView.class);
        intent.putExtra("melralor.KEY_URL", item.getLink());
        intent.putExtra("melralor.KEY_TITLE", item.getName().toUpperCase());
        intent.putExtra("melralor.KEY_SCREEN_NAME", item.getName().toUpperCase());
        context.startActivity(intent);
    }


}
