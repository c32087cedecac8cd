package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.yourusstockcurrency.R;

import java.util.List;
import java.util.Map;

import app.common.AppConstants;

public class StockIndicesAdapter extends SimpleAdapter {
 
    private LayoutInflater inflater;
 
    private List<Map<String, Object>> items;
    private int style;
 
    public StockIndicesAdapter(Context context,List<Map<String, Object>> items, int resource, String[] from, int[] to,int style)
    {
        super(context, items, resource, from, to);
 
        this.style = style;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }
    public View bindDarkRow(int position, View convertView){
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.stock_list_item_stock_indices_activity, null);
        }

        Map<String,Object> item = items.get(position);
        String uiChange = (String) item.get("uiChange");

        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.stock_list_item_layout);
        if(uiChange.equals("0")){
            layout.setBackgroundColor(-16777216);
        }
        else if(uiChange.equals("1")){
            layout.setBackgroundColor(805293056);
        }
        else if(uiChange.equals("2")){
            layout.setBackgroundColor(-1358954241);
        }

        String tmp;
        tmp = (String) item.get("tvStockNumber");
        if(tmp.startsWith("^")) {
            tmp = tmp.substring(1, tmp.length());
        }
        int pos = tmp.lastIndexOf(".");
        if(pos > 0){
            tmp = tmp.substring(0,pos);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tvStockNumber);
        tv.setText(tmp);

        tmp = (String) item.get("tvStockName");
        tv = (TextView) convertView.findViewById(R.id.tvStockName);
        tv.setTextColor(Color.WHITE);
        tv.setText(tmp);

        tmp = (String) item.get("tvTime");
        tv = (TextView) convertView.findViewById(R.id.tvTime);
        tv.setTextColor(-987410); //light gray
        tv.setText(tmp);

        String tvStrikePrice = (String) item.get("tvStrikePrice");
        tv = (TextView) convertView.findViewById(R.id.tvStrikePrice);
        tv.setText(tvStrikePrice);
        tv.setTextColor(Color.WHITE);

        boolean bHasNoData = false;
        if(tvStrikePrice != null && tvStrikePrice.equals("-")){
            bHasNoData = true;
        }

        String tvChange = (String)  item.get("tvChange");
        tv = (TextView)  convertView.findViewById(R.id.tvChange);

        int uiDirection = 0;
        if(bHasNoData == true || tvChange.equals("-")){
            uiDirection = 0;
            tv.setTextColor(Color.WHITE);
            tv.setText("-");
        }
        else{
            if(tvChange.length() > 0) {
                if (tvChange.substring(0, 1).equals("+")) {
                    tvChange = tvChange.substring(1, tvChange.length());
                    tvChange = "\u25B3" + tvChange;
                    uiDirection = 1;
                    tv.setTextColor(Color.GREEN);
                } else if (tvChange.substring(0, 1).equals("-")) {
                    tvChange = tvChange.substring(1, tvChange.length());
                    tvChange = "\u25BD" + tvChange;
                    uiDirection = 2;
                    tv.setTextColor(Color.RED);
                } else {
                    uiDirection = 0;
                    tv.setTextColor(Color.WHITE);
                }
            }
            tv.setText(tvChange);
        }

        String tvPct = (String) item.get("tvChangePercent");
        tv = (TextView) convertView.findViewById(R.id.tvChangePercent);
        if(tvPct != null && tvPct.length()>0) {
            if(uiDirection == 1){
                tv.setTextColor(Color.GREEN);
                tvPct = "+" + tvPct;
            }
            else if(uiDirection == 2){
                tv.setTextColor(Color.RED);
            }
            else {
                tv.setTextColor(Color.WHITE);
            }

            if(!tvPct.equals("-")) {
                tvPct += "%";
            }
        }
        tv.setText(tvPct);
        return convertView;
    }

    public View bindLightRow(int position, View convertView) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.stock_list_item_stock_indices_activity, null);
        }

        Map<String,Object> item = items.get(position);
        String uiChange = (String) item.get("uiChange");

        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.stock_list_item_layout);
        if(uiChange.equals("0")){
            layout.setBackgroundColor(-1);
        }
        else if(uiChange.equals("1")){
            layout.setBackgroundColor(805293056);
        }
        else if(uiChange.equals("2")){
            layout.setBackgroundColor(804290688);
        }

        String tmp;
        tmp = (String) item.get("tvStockNumber");
        if(tmp.startsWith("^")) {
            tmp = tmp.substring(1, tmp.length());
        }
        int pos = tmp.lastIndexOf(".");
        if(pos > 0){
            tmp = tmp.substring(0,pos);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.tvStockNumber);
        tv.setText(tmp);

        tmp = (String) item.get("tvStockName");
        tv = (TextView) convertView.findViewById(R.id.tvStockName);
        tv.setTextColor(Color.BLACK);
        tv.setText(tmp);

        tmp = (String) item.get("tvTime");
        tv = (TextView) convertView.findViewById(R.id.tvTime);
        tv.setTextColor(Color.GRAY); //gray
        tv.setText(tmp);

        String tvStrikePrice = (String) item.get("tvStrikePrice");
        tv = (TextView) convertView.findViewById(R.id.tvStrikePrice);
        tv.setText(tvStrikePrice);
        tv.setTextColor(Color.BLACK);

        boolean bHasNoData = false;
        if(tvStrikePrice != null && tvStrikePrice.equals("-")){
            bHasNoData = true;
        }

        String tvChange = (String)  item.get("tvChange");
        tv = (TextView)  convertView.findViewById(R.id.tvChange);

        int uiDirection = 0;
        if(bHasNoData == true || tvChange.equals("-")){
            uiDirection = 0;
            tv.setTextColor(Color.BLACK);
            tv.setText("-");
        }
        else{
            if(tvChange.length() > 0) {
                if (tvChange.substring(0, 1).equals("+")) {
                    tvChange = tvChange.substring(1, tvChange.length());
                    tvChange = "\u25B3" + tvChange;
                    uiDirection = 1;
                    tv.setTextColor(0xFF008000 );//dark green (008000)
                } else if (tvChange.substring(0, 1).equals("-")) {
                    tvChange = tvChange.substring(1, tvChange.length());
                    tvChange = "\u25BD" + tvChange;
                    uiDirection = 2;
                    tv.setTextColor(Color.RED);
                } else {
                    uiDirection = 0;
                    tv.setTextColor(Color.BLACK);
                }
            }
            tv.setText(tvChange);
        }

        String tvPct = (String) item.get("tvChangePercent");
        tv = (TextView) convertView.findViewById(R.id.tvChangePercent);
        if(tvPct != null && tvPct.length()>0) {
            if(uiDirection == 1){
                tv.setTextColor(0xFF008000 );// DarkGreen (008000)
                tvPct = "+" + tvPct;
            }
            else if(uiDirection == 2){
                tv.setTextColor(Color.RED);
            }
            else {
                tv.setTextColor(Color.BLACK);
            }

            if(!tvPct.equals("-")) {
                tvPct += "%";
            }
        }
        tv.setText(tvPct);
        return convertView;
    }
    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public Object getItem(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        if(style == AppConstants.kStyleLight){
            return bindLightRow(position,convertView);
        }
        else{
            return bindDarkRow(position,convertView);
        }
    }
}
