/*
 * Feeds a RecyclerView grid of status files, one gallery_item card per StatusItem, with thumbnails
 * loaded by Glide. Binding decides from the path's extension whether the play overlay and badge
 * show, and a tap opens ShowContentActivity with that item's path as the "path" extra. The list is
 * held by reference, so the caller must notify the adapter after changing it.
 */
package obbevel.hossin.whatsappdownloader.Utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import obbevel.hossin.whatsappdownloader.R;
import obbevel.hossin.whatsappdownloader.ShowContentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.ViewHolder> {

    private List<StatusItem> items;
    private Context context;

    public StatusAdapter(Context context, List<StatusItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Used for the thumbnail and extension; the click handler looks the item up again instead.
        final StatusItem statusItem = items.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowContentActivity.class);
                // The position is read when the click happens, not when the view is bound, so an
                // item that moved since binding still opens the right path.
                intent.putExtra("path", items.get(holder.getAdapterPosition()).getPath());
                context.startActivity(intent);
            }
        });

        // The play icon is loaded on every bind, even for images whose overlay is hidden a few
        // lines later.
        Glide.with(context)
                .load(R.drawable.ic_play)
                .apply(RequestOptions.centerInsideTransform())
                .into(holder.overlay);

        // Both views are reset to visible first because holders are recycled; a holder last bound
        // to an image would otherwise keep them hidden for a video.
        holder.overlay.setVisibility(View.VISIBLE);
        holder.badge.setVisibility(View.VISIBLE);
        String extension = "";
        try {
            // For "a/b.mp4" this gives ".mp4" and the overlay stays. A path with no dot makes
            // lastIndexOf return -1, substring throws, the empty catch swallows it, and the
            // overlay stays visible. The match is case-sensitive, so ".JPG" also keeps the
            // overlay.
            extension = statusItem.getPath().substring(statusItem.getPath().lastIndexOf("."));
            // images need no play overlay
            if (extension.equals(".jpeg") || extension.equals(".jpg") || extension.equals(".png")) {
                holder.overlay.setVisibility(View.GONE);
                holder.badge.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
        }

        // The placeholder shows while loading and the error drawable replaces it if Glide cannot
        // decode the path.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_whatsapp_png)
                .error(R.drawable.ic_launcher);

        Glide.with(context)
                .load(statusItem.getPath())
                .apply(requestOptions)
                .into(holder.thumbnail);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself, but passing
        // the parent still gives the layout its params.
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView badge;
        ImageView overlay;
        ImageView thumbnail;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imageView);
            CardView cardView = view.findViewById(R.id.card_view);
            overlay = view.findViewById(R.id.play);
            badge = view.findViewById(R.id.badge);
        }
    }
}
