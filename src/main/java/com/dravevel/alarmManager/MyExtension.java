package com.dravevel.alarmManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension that AIR loads. Its context offers ActionScript one function, "command".
 */
public class MyExtension implements FREExtension
{
	/** The context of the running app, kept to dispatch events to ActionScript. Null when none. */
	public static FREContext AS3_CONTEXT;

	@Override
	public void initialize() { }

	@Override
	public FREContext createContext(String contextType)
	{
		AS3_CONTEXT = new FREContext()
		{
			private final AirCommand _command = new AirCommand();

			@Override
			public Map<String, FREFunction> getFunctions()
			{
				Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
				functions.put("command", _command);
				return functions;
			}

			@Override
			public void dispose()
			{
				_command.dispose();
			}
		};

		return AS3_CONTEXT;
	}

	@Override
	public void dispose()
	{
		AS3_CONTEXT = null;
	}
}
