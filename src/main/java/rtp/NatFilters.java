/*
 * Builds NAT filters from a type name and can wrap a NatSocket with one. Names are matched
 * ignoring case, and any unrecognised name falls back to one shared open filter.
 */
package rtp;

public final class NatFilters {
	
	public final static String fullConeType 		 = "full-cone";
	
	public final static String addressRestrictedConeType = "address-restricted-cone";
	
	public final static String portRestrictedConeType 	= "port-restricted-cone";
	
	private final static NatFilter openFilter = new DefaultFilter();
	
	private NatFilters() {
		// empty
	}

	public static NatFilter getDefaultFilter() {
		return openFilter;
	}
	
	/**
	 * A null or unknown type returns the shared open filter. The full-cone filter ignores timeout;
	 * the restricted filters receive it.
	 */
	public static NatFilter createFilter(String filterType, long timeout) {
		if (fullConeType.equalsIgnoreCase(filterType)) {
			return new FullConeFilter();
		}
		if (addressRestrictedConeType.equalsIgnoreCase(filterType)) {
			return new AddressRestrictedFilter(timeout);
		}
		if (portRestrictedConeType.equalsIgnoreCase(filterType)) {
			return new RecentPacketFilter(timeout);
		}
		return openFilter;
	}
	
	public static NatSocket wrap(NatSocket socket, String filterType, long timeout) {
		// Passes the socket together with the filter chosen by createFilter.
		return new AddressMappingAcceptor(socket, createFilter(filterType, timeout));
	}
	
	public static boolean isOpenFilter(NatFilter filter) {
		// An identity test, so it is true only for the shared instance and not for other
		// DefaultFilter objects.
		return (filter == openFilter);
	}

}
