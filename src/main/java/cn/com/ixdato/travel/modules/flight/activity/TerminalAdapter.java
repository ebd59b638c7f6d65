/*
 * Binds a list of Terminal items to row views, showing each terminal's name and giving at most one
 * row, the one at the selected position, a distinct background drawable.
 */
package cn.com.ixdato.travel.modules.flight.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.tradeservice.Terminal;

import com.syledex.android.widgets.ViewHolderArrayAdapter;

import java.util.List;

@SuppressLint("ViewConstructor")
public class TerminalAdapter extends ViewHolderArrayAdapter<TerminalAdapter.TerminalViewHolder, Terminal> {
    /**
     * -1 matches no row because list positions start at 0, so no row is highlighted until a
     * position is set.
     */
    private int selectedPosition = -1;

    public TerminalAdapter(Context context, int textViewResourceId, List<Terminal> objects) {
        super(context, textViewResourceId, objects);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; rows already drawn keep their old background until they are
        // filled again.
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void fillViewHolder(TerminalViewHolder holder, int position) {
        holder.terminalNameValue.setText((getItem(position)).getTerminalName());
        // Both branches set a background because a holder's view can be reused for another
        // position; without the else a reused row could keep the selected look.
        if (position == selectedPosition) {
            holder.terminalBtn.setBackgroundResource(R.drawable.terminal_btn_selected);
        } else {
            holder.terminalBtn.setBackgroundResource(R.drawable.terminal_btn_normal);
        }
    }

    @Override
    protected TerminalViewHolder initViewHolder(View view) {
        // Looks up the two child views once so fillViewHolder can set them without searching the
        // layout again.
        TerminalViewHolder holder = new TerminalViewHolder();
        holder.terminalNameValue = (TextView) view.findViewById(R.id.terminal_name_value);
        holder.terminalBtn = view.findViewById(R.id.terminal_btn);
        return holder;
    }

    public class TerminalViewHolder extends ViewHolder {
        TextView terminalNameValue;
        View terminalBtn;
    }

}
