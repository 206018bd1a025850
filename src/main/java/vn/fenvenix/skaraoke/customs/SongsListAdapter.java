/*
 * Builds each list row from the layout resource given at construction, which must contain
 * TextViews with the ids txt_num and txt_name, and fills them with the song's num and name. A
 * recycled row keeps its inflated views and only has both texts replaced.
 */
package vn.fenvenix.skaraoke.customs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.fenvenix.skaraoke.R;
import vn.fenvenix.skaraoke.data.Song;

public class SongsListAdapter extends ArrayAdapter<Song> {
    private int resource;

    public SongsListAdapter(Context context, int resource, ArrayList<Song> songs) {
        super(context, resource, songs);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Song song = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_num)).setText(song.num);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(song.name);
        return convertView;
    }
}
