package com.torvevia.cdz_ext.lifecycle;

/**
 * Resource context class. Resources must register themselves with their 
 * context, which must be updated every time the resource is used in order to
 * avoid resource cleanup.
 * 
 *
 */
public class ResourceContext
{
	/**
	 * Both fields are final, so the hash code stays stable while the object is used as a map key.
	 */
	private final String _clientId;
	private final String _sessionId;

	/**
	 * Creates a new resource context bound to a client.
	 * 
	 * @param clientId The client identifier, as known by the registered process.
	 */
	public ResourceContext(String clientId)
	{
		this(clientId, null);
	}

	/**
	 * Creates a new resource context bound to a client and a session.
	 * @param clientId The client identifier, as known by the registered process.
	 * @param sessionId The session identifier, as known by the registered process.
	 */
	public ResourceContext(String clientId, String sessionId)
	{
		_clientId = clientId;
		_sessionId = sessionId;
	}
	
	public String getClientId()
	{
		return _clientId;
	}
	
	public String getSessionId()
	{
		return _sessionId;
	}
	
	public String toString()
	{
		// Example: ("c1", "s1") gives "[c1]s1". A null client ID prints "[null]".
		String ctxt = "[" + _clientId + "]"; 
		
		if (_sessionId != null)
			ctxt += _sessionId;
		
		return ctxt;
	}

	public boolean equals(Object obj)
	{
		if (obj == this) 
			return true;
		
		if (obj == null || !(obj instanceof ResourceContext))
			return false;
		
		ResourceContext other = (ResourceContext) obj;
		
		// Two null IDs count as equal, so ("c1", null) equals another ("c1", null) but not ("c1",
		// "s1").
		return (safeEquals(_clientId, other._clientId)
				&& safeEquals(_sessionId, other._sessionId));				
	}

	private static boolean safeEquals(String l1, String l2)
	{
		return (l1 == l2 || (l1 != null && l1.equals(l2)));
	}

	public int hashCode()
	{
		// Consistent with equals: equal contexts hash alike, and null IDs contribute 0.
		return (31487 + 
				safeHashCode(_clientId) * 37 +
				safeHashCode(_sessionId));
	}
	
	private static int safeHashCode(Object obj)
	{
		return obj == null ? 0 : obj.hashCode();
	}
}
