/*
 * Binds each Comment to a row with reviewer name, grade label, text and formatted time. The row's
 * TextViews are cached in a ViewHolder stored as the view's tag, so recycled rows skip
 * findViewById.
 */
package com.torvalia.shopmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.Comment;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Shop reviews: reviewer name, grade (1 好评, 2 中评, 3 差评), text and time.
 */
public class Adapter_Business_Evaluate extends BaseAdapter {
    private List<Comment> datalist;
    private LayoutInflater inflater;
    /**
     * One formatter per adapter, used only from getView on the UI thread; SimpleDateFormat is not
     * thread-safe.
     */
    private SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public Adapter_Business_Evaluate(List<Comment> datalist, Context context) {
        this.datalist = datalist;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int i) {
        return datalist.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_business_evaluate, null);
            holder.tv_name = view.findViewById(R.id.tv_name);
            holder.tv_grade = view.findViewById(R.id.tv_grade);
            holder.tv_content = view.findViewById(R.id.tv_content);
            holder.tv_time = view.findViewById(R.id.tv_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Comment comment = datalist.get(i);
        holder.tv_name.setText(comment.getUsername());
        // Grades 1, 2 and 3 map to the good, middle and bad labels. Any other value clears the
        // text, which keeps a recycled row from showing its previous grade.
        if (comment.getGrade() == 1) {
            holder.tv_grade.setText(R.string.adapter_grade_good);
        } else if (comment.getGrade() == 2) {
            holder.tv_grade.setText(R.string.adapter_grade_middle);
        } else if (comment.getGrade() == 3) {
            holder.tv_grade.setText(R.string.adapter_grade_bad);
        } else {
            holder.tv_grade.setText("");
        }
        holder.tv_content.setText(comment.getPl_content());
        // A comment without a time shows an empty string rather than the time left over from a
        // recycled row.
        holder.tv_time.setText(comment.getCreateTime() == null ? "" : time.format(comment.getCreateTime()));
        return view;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_grade;
        TextView tv_content;
        TextView tv_time;
    }
}
