/*
 * Shows violation entries in a ListView. Each row has a 1-based number and the map's info1, info2
 * and info3 values as text. The constructor takes the caller's list directly. The other list
 * methods mirror the sibling adapters, and none of them calls notifyDataSetChanged. Rows are
 * recycled through a ListItemView holder kept in the view tag.
 */
package com.example.xicheba.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.xicheba.R;

import java.util.List;
import java.util.Map;

public class ViolationDetailListAdapter extends BaseAdapter
{
   private Context context;     // 运行上下文
   /**
    * This is the constructor's list object itself, with no copy. A null list gives zero rows, and
    * edits the caller makes later appear here.
    */
   private List<Map<String, Object>> mListItems; 
   private LayoutInflater listContainer;       

   public ViolationDetailListAdapter(Context context, List<Map<String, Object>>  data)
   {
      this.context = context;
      listContainer = LayoutInflater.from(context); 
      mListItems = data;
   }
   
   public void setList(List<Map<String, Object>> listItems)
   {
       mListItems = listItems;
   }

   public void addList(List<Map<String, Object>> listItems)
   {
	   if(listItems != null)
	   {
		   int length = listItems.size();		   
		   for(int i=0; i<length; i++)
		   {
			   mListItems.add(listItems.get(i));
		   }
	   }
   }
   
   public void clearList()
   {
	   if(mListItems != null)
	   {
		   mListItems.clear();
	   }
   }

   public int getCount()
   {
	  if(mListItems == null)
	  {
		  return 0;
	  }
	  else
	  {
		  return mListItems.size();
	  }
   }

   /**
    * Returns null and 0 for every position, so callers use getListItems for data.
    */
   public Object getItem(int position)
   {
      return null;
   }

   public long getItemId(int position)
   {
      return 0;
   }

   public List<Map<String, Object>> getListItems()
   {
	   return mListItems;
   }

   public void setListItems(List<Map<String, Object>> mListItems)
   {
	   this.mListItems = mListItems;
   }
   
   public View getView(int position, View convertView, ViewGroup parent)
   {	   
       ListItemView  listItemView = null;

       // Views are looked up only for a newly inflated row and are cached in its tag for reuse.
       if(convertView == null)
       {
    	   listItemView = new ListItemView();    
           //获取list_item布局文件的视图
           convertView = listContainer.inflate(R.layout.violation_detail_list_item, null);
           //获取控件对象
           listItemView.txtIndex = (TextView)convertView.findViewById(R.id.textViewIndex); 
           listItemView.txtInfo1 = (TextView)convertView.findViewById(R.id.textViewInfo1);
           listItemView.txtInfo2 = (TextView)convertView.findViewById(R.id.textViewInfo2);           
           listItemView.txtInfo3 = (TextView)convertView.findViewById(R.id.textViewInfo3);         
          convertView.setTag(listItemView);
       }
       else
       {
           listItemView = (ListItemView)convertView.getTag();
       }    
	   
       
       // The row number is position + 1, so position 0 shows "1".
       try
       {
	       //设置内容
           listItemView.txtIndex.setText(position + 1 + "");  
           // A missing info key gives null, and its toString throws. The catch drops the
           // exception, and that field and the later ones keep the recycled row's old text.
           listItemView.txtInfo1.setText(mListItems.get(position).get("info1").toString());
           listItemView.txtInfo2.setText(mListItems.get(position).get("info2").toString());
           listItemView.txtInfo3.setText(mListItems.get(position).get("info3").toString());
       }
       catch(Exception ex)
       {
    	   
       }
       
       return convertView;
   }
	
	public final class ListItemView
	{                         
	     public TextView txtIndex;
	     public TextView txtInfo1;
	     public TextView txtInfo2;
	     public TextView txtInfo3;
	}
}
