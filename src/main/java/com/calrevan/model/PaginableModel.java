package com.calrevan.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents one page of a list answered by the web service
 * 
 * @param <T> Model of the items in the page
 */
public class PaginableModel<T> extends Model {

	private int pageNumber;
	private int itemsPerPage;
	private int totalEntries;
	private int totalPages;
	private List<T> items = new ArrayList<T>();

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	public int getTotalEntries() {
		return totalEntries;
	}

	public void setTotalEntries(int totalEntries) {
		this.totalEntries = totalEntries;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}
}
