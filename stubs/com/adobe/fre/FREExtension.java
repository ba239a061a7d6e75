// Stand-in for the AIR runtime's interface of the same name, which can't be had outside AIR.
package com.adobe.fre;

/** What AIR loads from an extension: it asks it for a context, then disposes of it. */
public interface FREExtension
{
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
