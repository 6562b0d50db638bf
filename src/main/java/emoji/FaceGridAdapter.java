/*
 * Adapts one page of the face picker to a grid of square image cells. A cell's global face index
 * is its position plus pageOffset. The last cell, and the cell right after the final face, show a
 * delete button; cells before the final face show that face's image.
 */
package emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selsatec.chat.R;
import com.selsatec.chat.logic.chat_root.face.EmojiPageFragment;
import com.selsatec.chat.logic.chat_root.model.FaceEntity;

import java.util.ArrayList;
import java.util.List;

public class FaceGridAdapter extends BaseAdapter {
    private final Context context;
    private List<FaceEntity> faces;
    /**
     * Global index of this page's first face. The faces list is indexed by position alone, so it
     * holds only this page's entries.
     */
    private int pageOffset;

    public FaceGridAdapter(Context context, List<FaceEntity> faces, int pageOffset) {
        this.context = context;
        this.faces = faces == null ? new ArrayList<>(0) : faces;
        this.pageOffset = pageOffset;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        // Fixed at 28 however many faces the page holds, which is why position 27 is the last
        // cell.
        return 28;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.faces.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            ImageView imageView = new ImageView(this.context);
            DisplayMetrics dm = imageView.getContext().getResources().getDisplayMetrics();
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            // A cell is a seventh of the screen width, capped at 120 pixels, with a sixth of that
            // as padding. A 720-pixel-wide screen gives 102 and 17; a 1080-pixel one gives 120 and
            // 20.
            int side = Math.min(120, width / 7);
            int paddingSize = side / 6;
            System.out.println("表情单元格尺寸(像素), 手机屏幕=" + height + "*" + width + ", 单元格边长=" + side + ", 单元格内边距=" + paddingSize);
            imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
            imageView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
            imageView.setBackgroundResource(R.drawable.chat_face_emoji_bg);
            holder.image = imageView;
            // The holder is stored as the view's tag so that a recycled view can reuse its
            // ImageView.
            imageView.setTag(holder);
            view = imageView;
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        int totalFaceCount = EmojiPageFragment.getFaceCount();
        int realIndex = this.pageOffset + position;
        // The last cell of a page and the cell right after the last face show the delete button.
        if (position == 27 || realIndex == totalFaceCount) {
            holder.image.setImageResource(R.drawable.chat_face_emoji_del_btn);
            // Only the delete cell loses the background set when the view was created.
            view.setBackgroundDrawable(null);
        } else if (realIndex < totalFaceCount) {
            FaceEntity thisRowFaceDTO = this.faces.get(position);
            Drawable image = thisRowFaceDTO.getImage();
            holder.image.setImageDrawable(image);
        }
        return view;
    }

    private static class ViewHolder {
        ImageView image;
    }
}
