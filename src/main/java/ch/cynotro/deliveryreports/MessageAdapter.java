/*
 * Feeds a ListView from one mixed list in which String entries are day separators and Message
 * entries are message rows. While the activity's ReportsLoader reports more messages, a loading
 * row is added after the last entry. Row type comes from the entry's class, or from the position
 * just past the list; getView reuses a recycled view only if its root id matches that type and
 * inflates a new layout otherwise. Binding the loading row starts a LoadingTask with this adapter,
 * and onMessagesLoaded appends a batch to the shared list. Only message rows are clickable.
 */
package ch.cynotro.deliveryreports;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
    
	/**
	 * Row kinds; getView tells a recycled view's kind from its layout's root id, not from these
	 * values.
	 */
	private static final int SEPARATOR_TYPE = 0;
	private static final int HISTORY_TYPE = 1;
	private static final int LOADING_TYPE = 2;
	
	/**
	 * The caller's list reference is kept as is, so onMessagesLoaded grows the same list the
	 * caller holds.
	 */
	private List<Object> messages;
	private LayoutInflater inflater;

	private Resources res;
	private ReportsLoader loader;

    public MessageAdapter(ReportsActivity activity, List<Object> items) {            
        inflater = activity.getLayoutInflater();
        res = activity.getResources();
        loader = activity.loader;
        messages = items; 
    }

    /**
     * For example, 12 entries with more messages pending give 13 rows, the last one being the
     * loading row.
     */
    @Override
    public int getCount() {
    	int ret = messages.size();
    	if (loader.hasMoreMessages()) {
    		ret++;
    	}
    	return ret;
    }

    /**
     * The loading row at index messages.size() has no entry behind it and yields null.
     */
    @Override
    public Object getItem(int pos) {
    	if (pos == messages.size()) {
    		return null;
    	} else {
    		return messages.get(pos);
    	}
    }

    /**
     * Separators and the loading row return -1; only message rows carry their Message id.
     */
    @Override
    public long getItemId(int pos) {
    	long ret = -1;
        if (getItemViewType(pos) == HISTORY_TYPE) {
        	ret = ((Message)messages.get(pos)).getId();
        }
        return ret;
    }
    
    @Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == HISTORY_TYPE;
	}
    
    @Override
    public int getItemViewType(int position) {
    	int ret;
        if (position == messages.size()) {
        	ret = LOADING_TYPE;
        } else {
	    	// Exact class comparison: only Message itself counts as a message row. Any other entry
	    	// is a separator and is later cast to CharSequence.
	    	if (messages.get(position).getClass() == Message.class) {
	    		ret = HISTORY_TYPE;
	    	} else {
	    		ret = SEPARATOR_TYPE;
	    	}
        }
    	return ret;
    }
    
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        int vType = -1;
        // A recycled view's kind is inferred from its root id; any other id throws instead of
        // being reused.
        if (v != null) {
        	if (v.getId() == R.id.separator_layout || v.getId() == R.id.separator) {
        		vType = SEPARATOR_TYPE;
        	} else if (v.getId() == R.id.message) {
        		vType = HISTORY_TYPE;
        	} else if (v.getId() == R.id.loading) { 
        		vType = LOADING_TYPE;
        	} else {
        		throw new IllegalStateException("unknown view type : "+vType);
        	}
        }
        int vNewType = getItemViewType(position);
        // Inflates a new layout when there is no view to reuse (vType stays -1) or the recycled
        // view is of another kind.
        if (vType != vNewType) {
	        int layout = -1;
	        switch (vNewType) {
	        case SEPARATOR_TYPE:
	        	layout = R.layout.separator_item;
	        	break;
	        case HISTORY_TYPE:
	        	layout = R.layout.sending_item;
	        	break;
	        case LOADING_TYPE:
	        	layout = R.layout.loading_item;
	        	break;
	        default:
        		throw new IllegalStateException("unknown view type : "+vNewType);
	        }
	        v = inflater.inflate(layout, null, false);
        }
        switch (vNewType) {
        case SEPARATOR_TYPE:
        	setSeparatorData(position, v);
        	break;
        case HISTORY_TYPE:
        	setHistoryData(position, v);
        	break;
        case LOADING_TYPE:	
			// A new LoadingTask, given 0, starts every time getView binds the loading row.
			ReportsLoader.LoadingTask loadingTask = loader.new LoadingTask(this);
			loadingTask.execute(Long.valueOf(0));
        	break;
        default:
    		throw new IllegalStateException("unknown view type : "+vNewType);
        }
        return v;
    }

	/**
	 * Name, number, text and send hour are always filled. The ack label, its colour and the arrow
	 * drawable depend on direction, then status.
	 */
	private void setHistoryData(int position, View v) {
        Message message = (Message) messages.get(position);
        TextView nameView = v.findViewById(R.id.name);
        TextView numberView = v.findViewById(R.id.number);
        TextView contentView = v.findViewById(R.id.content);
        TextView sendView = v.findViewById(R.id.send);
        TextView ackView = v.findViewById(R.id.ack);
        ImageView arrowView = v.findViewById(R.id.arrow);
        nameView.setText(message.getDisplayName());
        numberView.setText(message.getNumber());
        contentView.setText(message.getText());
        sendView.setText(ReportsUtil.getHourString(res, message.getSent()));
        String deliveredStr = ReportsUtil.getDeliveredString(v.getContext(), 
        		message);
		switch (message.getDirection()) {
		// Incoming rows show only an error label; any status other than ERROR gives a blank label
		// and a green arrow.
		case Message.IN:		   
		   switch (message.getStatus()) {
		   case Message.ERROR:
			   ackView.setTextColor(res.getColor(R.color.red));
			   ackView.setText(res.getString(R.string.error));
		   	   arrowView.setBackgroundResource(R.drawable.arrow_light_red_left);
		   	   break;
		   default:
		   	  ackView.setText("");
			  arrowView.setBackgroundResource(R.drawable.arrow_green_left);
			  break;
		   }
		   break;
		case Message.OUT:		    		
		   // SENDING and SENT_ACK_WAITED show orange, SENT_NO_ACK grey, SENT_ACK_RECEIVED green,
		   // SENT_ACK_ERROR and ERROR red; any other value shows the orange unknown label.
		   switch (message.getStatus()) {
			    case Message.SENDING:
			    	arrowView.setBackgroundResource(R.drawable.arrow_orange_right);
					ackView.setText(res.getString(R.string.sending));
					ackView.setTextColor(res.getColor(R.color.orange));
			    	break;
		   	    case Message.SENT_NO_ACK:
					arrowView.setBackgroundResource(R.drawable.arrow_green_right);
					ackView.setText(res.getString(R.string.not_requested));
					ackView.setTextColor(res.getColor(R.color.grey));
					break;
	   	    	case Message.SENT_ACK_WAITED:		   
					arrowView.setBackgroundResource(R.drawable.arrow_orange_right);
					ackView.setText(res.getString(R.string.requested));
					ackView.setTextColor(res.getColor(R.color.orange));
					break;
			    case Message.SENT_ACK_RECEIVED:
						arrowView.setBackgroundResource(R.drawable.arrow_light_green_right);
						// A non-null delivered string goes on a second line, giving the confirmed
						// label, a newline and then the delivery text.
						if (deliveredStr == null) {
							ackView.setText(R.string.confirmed);
						} else {
							StringBuilder builder = new StringBuilder(res.getString(R.string.confirmed));
							builder.append("\n")
								   .append(deliveredStr);
							ackView.setText(builder.toString());
						}
						ackView.setTextColor(res.getColor(R.color.green_ok));
						break;
					case Message.SENT_ACK_ERROR:
						arrowView.setBackgroundResource(R.drawable.arrow_light_red_right);
						if (deliveredStr == null) {
							ackView.setText(R.string.not_received);				    		       
						} else {
							StringBuilder builder = new StringBuilder(res.getString(R.string.not_received));
							builder.append("\n").append(deliveredStr);
							ackView.setText(builder.toString());
						}
						ackView.setTextColor(res.getColor(R.color.red));
						break;
					case Message.ERROR:
						ackView.setTextColor(res.getColor(R.color.red));
						ackView.setText(res.getString(R.string.error));
						arrowView.setBackgroundResource(R.drawable.arrow_light_red_right);
						break;
				    default:
				    	ackView.setText(res.getString(R.string.unknown));
						ackView.setTextColor(res.getColor(R.color.orange));
						break;                     
				  }
		   break;
		}
	}

	private void setSeparatorData(int position, View v) {
		TextView tv = v.findViewById(R.id.separator);
		tv.setText((CharSequence)messages.get(position));
	}

	/**
	 * Appends after the existing entries and notifies the list, which recounts the rows through
	 * getCount and so keeps or drops the loading row according to hasMoreMessages.
	 */
	void onMessagesLoaded(List<Object> newMessages) {
		messages.addAll(newMessages);
		notifyDataSetChanged();
	}

}
