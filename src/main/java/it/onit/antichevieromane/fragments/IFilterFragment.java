/*
 * Lets a host pass a new filter string to a fragment.
 */
package it.onit.antichevieromane.fragments;

public interface IFilterFragment {
	void newFilter(String filter);
}
