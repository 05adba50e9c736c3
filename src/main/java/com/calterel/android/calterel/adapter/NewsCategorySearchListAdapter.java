package com.calterel.android.calterel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calterel.android.calterel.R;
import com.calterel.android.calterel.adv.MeteoRectangleAdView;
import com.calterel.android.calterel.model.MeteoNewsCategory;

import java.util.ArrayList;

/**
 * ListAdapter customizzato per visualizzare le categorie di news trovate in seguito a search
 *
 */
public class NewsCategorySearchListAdapter extends BaseAdapter{

	/**
	 * Indica la tipologia di row nelle news
	 */
	protected static final int NEWS_CELL = 0, BANNER_ROW = 1;
	
	/**
	 * @return il numero di tipi di row
	 */
	@Override
	public int getViewTypeCount() { return 2; }

	/**
	 * @return la tipologia della row in posizione position
	 */
	@Override
	public int getItemViewType(int position) {
		/** Controllo se la posizione selezionata = riga successiva all'ultima riga dati e la banner view e' stata impostata */
		return (position==dataList.size() && adView!=null) ? BANNER_ROW : NEWS_CELL;
	}

	/**
	 * Context
	 */
	private Context context;
	
	/**
	 * Lista delle categorie di news
	 */
	private ArrayList<MeteoNewsCategory> dataList;
	
	/**
	 * Adview visualizzata al fondo della lista
	 */
	private MeteoRectangleAdView adView;
	
	/**
	 * Costruttore
	 * @param context il contesto
	 * @param dataList i dati come lista di categorie di news (nome + id)
	 */
	public NewsCategorySearchListAdapter(Context context, ArrayList<MeteoNewsCategory> dataList){
		// The ad row is not shown until setAdView is called.
		this.context = context;
		this.dataList = dataList;
	}
	
	/**
	 * @return un View da adoperare come banner view
	 */
	protected View createBannerRow(){
		/** Infilo la adview nel layout del footer */
		View bannerRow = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.forecast_banner_footer, null);
		
		/** Stacco il pannello da eventuale parent */
		ViewParent vp = getAdView().getParent();
		// A view can have only one parent, so the ad view is first taken out of the row that held
		// it before.
		if (vp!=null && vp instanceof ViewGroup)
			((ViewGroup)vp).removeView(getAdView());
		
		/** Aggiungo la adview */
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		((LinearLayout)bannerRow).addView(getAdView(), llp);
		
		// A new footer is inflated each time the banner row is drawn; the view passed in for reuse
		// is not used.
		return bannerRow;
	}
	
	/**
	 * Restituisce la adview
	 * @return la Adview
	 */
	protected MeteoRectangleAdView getAdView(){ return adView; }

	/**
	 * @return il numero di dati inclusa eventuale adview
	 */
	@Override
	public int getCount(){
		/** Se sono stato impostato un bannerview forzo il conteggio della riga extra */
		return (adView==null) ? dataList.size() : dataList.size()+1;
	}

	/**
	 * @return il dato in posizione position
	 */
	@Override
	public Object getItem(int position) { return dataList.get(position); }

	/**
	 * Non usato
	 */
	@Override
	public long getItemId(int position) { return 0; }

	/**
	 * @return  il view riga in posizione position
	 */
	@Override
	public View getView(int position, View itemV, ViewGroup parent){
		
		/** Se ho la banner row la creo */
		if (getItemViewType(position)==BANNER_ROW)
			itemV = createBannerRow();
		/** Altrimenti creo la row normale */
		else{
			/** Ottengo la categoria in posizione position */
			MeteoNewsCategory category = (MeteoNewsCategory)getItem(position);
			
			/** Se il view e' nullo lo creo */
			if (itemV==null){
				// This is inflated only when itemV is null. With two view types the list does not
				// hand the banner row back as a news row.
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				itemV = inflater.inflate(R.layout.simple_list_item_radar, parent, false);
			}
			
			/** Assegno il titolo */
			TextView title = (TextView)itemV.findViewById(R.id.item_title);
			title.setText(category.getName());
		}
		
		return itemV;
	}
	
	/**
	 * Imposta una nuova adview al posto della precedente
	 * @param adView la nuova adview da usare
	 */
	public void setAdView(MeteoRectangleAdView adView){
		/** Blocco il passaggio della stessa adview di prima, ma consento il cambio con una adview diversa */
		if (this.adView==adView)
			return;
		
		// The banner row becomes an extra last position, at index dataList.size(), so getItem must
		// never be called for it.
		this.adView = adView;
		
		/** Segnalo all'adapter che si sono verificati cambiamenti nella lista */
		notifyDataSetChanged();
	}
}
