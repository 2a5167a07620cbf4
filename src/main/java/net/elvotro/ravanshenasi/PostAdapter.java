/*
 * Binds a list of Post objects to list rows, each showing the title in an asset font and the image
 * scaled to 200 by 200 pixels. The font is loaded once in the constructor and reused by every row.
 * getView inflates item_list only when no recycled view is offered. It keeps the title and image
 * views in a ViewHolder stored as the row's tag, so later calls skip findViewById.
 */
package net.elvotro.ravanshenasi;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PostAdapter extends ArrayAdapter<Post> {

    private LayoutInflater inflater;
    private Context context;
    private List<Post> posts;
    private View convertView;
    private Typeface typeface;

    public PostAdapter(Context context, int textViewResourceId, List<Post> posts) {
        super(context, textViewResourceId, posts);
        this.context = context;
        this.posts = posts;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "nassim.ttf");
    }

    /**
     * The convertView and holder fields are overwritten on every call, so they only ever refer to
     * the row being bound now; position indexes the same list given to the constructor.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        this.convertView = convertView;
        // we should see if we've inflated the convertView
        // if we have some old view that was recycled for us, there's no point in re-inflating
        // just easier to update it's content since we've already inflated it at least once
        // first time around this will be null
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.convertView = inflater.inflate(R.layout.item_list, null);
            holder = new ViewHolder(this.convertView);
            this.convertView.setTag(holder);
        } else {
            // if there was a view passed in, we can get at our UI elements the same way
            holder = (ViewHolder) this.convertView.getTag();
        }

        Post post = posts.get(position);
        holder.title.setText(post.getTitle());
        holder.title.setTypeface(typeface);
        // Picasso loads the drawable resource id into the recycled ImageView, replacing whatever
        // image the row showed for its previous post.
        Picasso.with(context)
                .load(post.getImageRes())
                .resize(200, 200)
                .into(holder.image);
        return this.convertView;
    }

    private ViewHolder holder;

    class ViewHolder {

        TextView title;
        ImageView image;


        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.texttitlelist);
            image = (ImageView) view.findViewById(R.id.imagelist);

        }

    }

}
