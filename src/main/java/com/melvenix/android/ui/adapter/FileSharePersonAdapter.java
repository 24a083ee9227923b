/*
 * Binds a list of PersonDetail entries to rows that show a name, a round avatar and a delete
 * marker. getView reuses recycled rows through a FileSharePersonHolder stored as the row's tag.
 * setDataSet only swaps the backing list, so the list needs a separate notifyDataSetChanged call
 * to redraw.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class FileSharePersonAdapter extends BaseAdapter
{
    private List<PersonDetail> mDatas;
    private Context ctx;
    public String type = "";

    public FileSharePersonAdapter(Context ctx, List<PersonDetail> list)
    {
        this.ctx = ctx;
        mDatas = list;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FileSharePersonHolder holder;
        // Child views are looked up only when a row is first inflated. A recycled row brings its
        // holder back through getTag.
        if (convertView == null)
        {
            LayoutInflater in = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = in.inflate(R.layout.file_shareperson_item, null);

            holder = new FileSharePersonHolder();
            holder.portrait = (ImageView) convertView.findViewById(R.id.photo);
            holder.tv_fileshare_name = (TextView) convertView.findViewById(R.id.tv_fileshare_name);
            holder.header_person_delete = (ImageView) convertView.findViewById(R.id.header_person_delete);
            convertView.setTag(holder);
        }
        else
        {
            holder = (FileSharePersonHolder) convertView.getTag();
        }

        PersonDetail personDetail = mDatas.get(position);

        // A null entry is replaced by an empty PersonDetail with a blank name, so the row still
        // binds and its photo URL is read from that empty object.
        if (personDetail == null)
        {
            personDetail = new PersonDetail();
            personDetail.name = "";
        }
        holder.tv_fileshare_name.setText(personDetail.name);

        // Only hasOpened == -1 shows the delete marker. Both branches set visibility because rows
        // are recycled; without the GONE branch, a reused row would keep a marker from an earlier
        // entry.
        if (personDetail.hasOpened == -1)
        {
            holder.header_person_delete.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.header_person_delete.setVisibility(View.GONE);
        }

        String personeUrl = personDetail.photoUrl;
        // The photo URL is first passed to getResizeUrl with 180, and the result is loaded as the
        // round avatar.
        String portraitUrl = ImageLoaderUtils.getResizeUrl(personeUrl, 180);
        ImageLoaderUtils.displayCommonRadixAvatar(ctx, portraitUrl, holder.portrait);

        return convertView;
    }

    public class FileSharePersonHolder
    {
        public ImageView portrait;

        public TextView tv_fileshare_name;

        public ImageView header_person_delete;
    }

    /**
     * Replaces the list reference without notifying observers, so the caller must call
     * notifyDataSetChanged afterwards to redraw.
     */
    public void setDataSet(List<PersonDetail> list)
    {
        mDatas = list;
    }
}
