/*
 * Keeps an ordered list of filters and caches an array copy of it; addFilter drops the cache so
 * the next getFilterArray rebuilds it from the list.
 */
package gub.plugins.game;

import gub.gp.filter.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {
	ArrayList filters;
	Filter[] filterArray;
	
	public FilterManager(List list){
		filters = new ArrayList();
		if(list != null){ filters.addAll(list); }
	}
	
	public void addFilter(Filter filter){
		filters.add(filter);
		filterArray = null;
	}
	public Filter[] getFilterArray(){
		if(filterArray != null){ return filterArray; }
		filterArray = new Filter[filters.size()];
		filters.toArray(filterArray);
		return filterArray;
	}
	public List getFilters(){
		return filters;
	}
}
