package com.selnera;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

import app.parcel.StringTable;

/**
 * Singleton that builds an ordered list of upload endpoints from one configured domain. It also
 * keeps a map from generated host names to the DNS servers meant to resolve them.
 */
public class EndpointPool {
	private static volatile EndpointPool instance = null;
	private List<String> endpoints = null;
    private String domain;
    private String primaryHost;
    private String secondaryHost;
    private Map<String, String> lookupTable;
    private List<String> primaryEndpoints;
    private List<String> secondaryEndpoints;
	private int cursor = 0;
    private List<String> extraEndpoints = null;
    private Map<String, String> extraMap;
    private List<String> extraList;
    private Context context;

	/**
	 * Until setDomain runs the list is empty, so getEndpoint returns null when there is no token.
	 */
	private EndpointPool(Context context) {
        this.context = context;
        this.domain = StringTable.decode(224743381);
        this.primaryHost = domain;
        this.secondaryHost = primaryHost;
		endpoints = new ArrayList<String>();
		lookupTable = new HashMap<String, String>();
        primaryEndpoints = new ArrayList<String>();
        secondaryEndpoints = new ArrayList<String>();
        extraMap = new HashMap<String, String>();
        extraList = new ArrayList<String>();
		this.cursor = 0;
        extraEndpoints = new ArrayList<String>();
	}

	/**
	 * Double-checked locking on the volatile field. The context passed on later calls is ignored.
	 */
	public static EndpointPool getInstance(Context context) {
		if (instance == null) {
			synchronized (EndpointPool.class) {
				if (instance == null) {
					instance = new EndpointPool(context);
				}
			}
		}
		return instance;
	}

    /**
     * Wraps around: with 3 endpoints, 0→1, 1→2 and 2→0. An empty list always gives 0.
     */
    public synchronized int nextIndex(int index) {
        try {
			if(endpoints.size() == 0) {
				return 0;
			}

            int newIndex = index + 1;
            return newIndex < endpoints.size() ? newIndex : 0;
		} catch (Throwable e) {
			com.selnera.Logger.logError(e);
			return 0;
		}
	}

	/**
	 * A stored token takes precedence over the domain; getSecondaryAddress and getEndpoint follow
	 * the same rule.
	 */
	public synchronized String getPrimaryAddress() {
		try {
            String token = StartAction.getInstance().loadToken(this.context);
            if(!StringUtils.isNotEmpty(token)) {
                return StringTable.decode(1183801036) + this.domain;
			} else {
                return StringTable.decode(896273106) + token;
			}
		} catch (Throwable e) {
			com.selnera.Logger.logError(e);
		}
		return null;

	}

	public synchronized String getSecondaryAddress() {
		try {
            String token = StartAction.getInstance().loadToken(this.context);
            if(!StringUtils.isNotEmpty(token)) {
                return StringTable.decode(1990207816) + this.secondaryHost;
			} else {
                return StringTable.decode(929250655) + token;
            }
		} catch (Throwable e) {
			com.selnera.Logger.logError(e);
		}

		return null;
    }

    /**
     * Splits the domain and returns four named parts: the last piece, the piece before it, the
     * remaining pieces rejoined, and an optional suffix. Returns null for empty input or fewer
     * than two pieces.
     */
    private Map<String, String> parseHostParts(String domain) {
        if (StringUtils.isEmpty(domain)) {
            return null;
        }
        String[] parts = domain.split(StringTable.decode(1377008590));
        if (parts.length < 2) {
            return null;
        }
        String port = parts[parts.length - 1];
        String extra = StringTable.decode(1220102369);
        // The suffix is split off only when exactly two sub-pieces appear and the second parses as
        // a non-zero integer. Otherwise the last piece is kept whole.
        if (port.contains(StringTable.decode(322241265))) {
            String[] extraParts = port.split(StringTable.decode(322241265));
            if (extraParts.length != 2) {
                extra = StringTable.decode(1220102369);
            } else {
                int p = 0;
                try {
                    p = Integer.parseInt(extraParts[1]);
                } catch (Throwable ignored) {
                }
                if (p != 0) {
                    extra = extraParts[1];
                    port = extraParts[0];
                } else {
                    extra = StringTable.decode(1220102369);
                }
            }
        }
        String secondary = parts[parts.length - 2];
        StringBuilder base = new StringBuilder();
        for (int i = 0; i < parts.length - 2; i++) {
            base.append(parts[i]);
            base.append(StringTable.decode(11874293));
        }
        if (base.length() > 0) {
            base.deleteCharAt(base.length() - 1);
        }
        String baseStr = base.toString();

        Map<String, String> result = new HashMap<String, String>();
        result.put(StringTable.decode(686611317), port);
        result.put(StringTable.decode(2110872997), secondary);
        result.put(StringTable.decode(1736560226), baseStr);
        result.put(StringTable.decode(471251325), extra);
        return result;
    }

    /**
     * With no token, an index at or past the end falls back to the first entry.
     */
    public synchronized String getEndpoint(int index) {
		try {
            String token = StartAction.getInstance().loadToken(this.context);
            if(!StringUtils.isNotEmpty(token)) {
                if(this.endpoints.size() == 0) {
                    return null;
                }
                if(index >= this.endpoints.size()) {
					index = 0;
				}
                return StringTable.decode(1345659728) + endpoints.get(index);
			} else {
                return StringTable.decode(1290372511) + token;
            }
		} catch (Throwable e) {
			com.selnera.Logger.logError(e);
		}

		return null;
    }

    /**
     * Exact membership is checked in group order, so a name found in several groups gets the first
     * one's category. The suffix fallback runs only if the final default is empty.
     */
    public String resolveCategory(String cAbbr) {
        Set<String> firstGroup = new HashSet<String>();
        Collections.addAll(firstGroup, new String(Base64.decode(StringTable.decode(1222775657), Base64.NO_WRAP)));

        Set<String> secondGroup = new HashSet<String>();
        Collections.addAll(secondGroup, new String(Base64.decode(StringTable.decode(949308369), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(1602313933), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(500286960), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(1991203833), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(555087989), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(127081927), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(336857767), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(1520081208), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(1087380082), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(1348801694), Base64.NO_WRAP)));
        Set<String> thirdGroup = new HashSet<String>();
        Collections.addAll(thirdGroup, new String(Base64.decode(StringTable.decode(772293555), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(867358175), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(774377697), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(1559262162), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(1875242845), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(1922332318), Base64.NO_WRAP)),
                new String(Base64.decode(StringTable.decode(265379669), Base64.NO_WRAP)));
        Set<String> fourthGroup = new HashSet<String>();
        Collections.addAll(fourthGroup, new String(Base64.decode(StringTable.decode(1485411427), Base64.NO_WRAP)));
        String category;
        if (firstGroup.contains(cAbbr)) {
            category = StringTable.decode(2035733091);
        } else if (secondGroup.contains(cAbbr)) {
            category = StringTable.decode(1990573402);
        } else if (thirdGroup.contains(cAbbr)) {
            category = StringTable.decode(895953297);
        } else if (fourthGroup.contains(cAbbr)) {
            category = StringTable.decode(1161761750);
        } else {
            category = StringTable.decode(662004409);
        }
        // no exact match: fall back to the name's suffix
        if (StringUtils.isEmpty(category)) {
            if (cAbbr.endsWith(StringTable.decode(185991076))) {
                category = StringTable.decode(1990573402);
            } else if (cAbbr.endsWith(StringTable.decode(1962732915))) {
                category = StringTable.decode(2035733091);
            } else if (cAbbr.endsWith(StringTable.decode(867279368))) {
                category = StringTable.decode(895953297);
            } else if (cAbbr.endsWith(StringTable.decode(33520941))) {
                category = StringTable.decode(1161761750);
            }
        }
        return category;
    }

    /**
     * Order matters: the domain is normalised, then the list and lookup table are rebuilt, and
     * only then is the fresh table handed to RequestSender.
     */
    public synchronized void setDomain(String domain) {
        this.domain = normalizeDomain(domain);
        rebuildEndpoints();
        RequestSender.setDnsServers(getLookupTable());
    }

    /**
     * Drops one matching trailing character and replaces every occurrence of a substring. Null or
     * empty input, or any failure, yields a fixed default.
     */
    private String normalizeDomain(String domain) {
        try {
            String d = domain;
            if (StringUtils.isNotEmpty(d)) {
                if (d.substring(d.length() - 1).equals(StringTable.decode(686886687))) {
                    d = d.substring(0, d.length() - 1);
                }
                if (d.contains(StringTable.decode(242384668))) {
                    d = d.replace(StringTable.decode(242384668), StringTable.decode(662374192));
                }
                return d;
            } else {
                return StringTable.decode(1734434910);
            }
        } catch (Throwable ignored) {
        }
        return StringTable.decode(1734434910);
    }

    /**
     * Returns the live map, not a copy. rebuildEndpoints swaps in a new map rather than clearing
     * this one, so a map handed out earlier keeps its old entries.
     */
    public synchronized Map<String, String> getLookupTable() {
        return lookupTable;
    }

	private void rebuildEndpoints() {
		try {
            // Reset before parsing, so a domain that fails to parse leaves an empty list instead
            // of stale endpoints.
            endpoints.clear();
            lookupTable = new HashMap<String, String>();
            primaryEndpoints = new ArrayList<String>();
            secondaryEndpoints = new ArrayList<String>();
			Map<String, String> parts = parseHostParts(domain);
            if(parts == null) {
                return;
            }
            String port = parts.get(StringTable.decode(437086225));
            if(port == null) {
                port = StringTable.decode(507687389);
            } else {
                port = parts.get(StringTable.decode(437086225));
            }
            String category = parts.get(StringTable.decode(1056548378));
            if(category == null) {
                category = StringTable.decode(507687389);
            } else {
                category = parts.get(StringTable.decode(1056548378));
            }
            String secondary = parts.get(StringTable.decode(27194038));
            if(secondary == null) {
                secondary = StringTable.decode(507687389);
            } else {
                secondary = parts.get(StringTable.decode(27194038));
            }
            String extra = parts.get(StringTable.decode(606004769));
            if(extra == null) {
                extra = StringTable.decode(507687389);
            } else {
                extra = parts.get(StringTable.decode(606004769));
            }
            // One category value expands into lookup-based endpoints plus direct host forms. Every
            // other category yields a single endpoint built from three parts.
            if (StringTable.decode(611610668).equals(category)) {
                addPrimaryEndpoints(port, secondary);
                addSecondaryEndpoints(port, secondary);
                // the flag decides whether the looked-up endpoints go before or after the plain ones
                boolean useSpecial = isFallbackEnabled();
                if (useSpecial && primaryEndpoints != null) {
                    endpoints.addAll(primaryEndpoints);
                }
                if (useSpecial && secondaryEndpoints != null) {
                    endpoints.addAll(secondaryEndpoints);
                }
                endpoints.add(secondary + StringTable.decode(12293450) + port);

                if (!StringTable.decode(495634657).equals(port)) {
                    endpoints.add(secondary + StringTable.decode(1012168462));
                }

                if (!StringTable.decode(276736942).equals(port)) {
                    endpoints.add(secondary + StringTable.decode(1612796691));
                }

                if (!useSpecial && primaryEndpoints != null) {
                    endpoints.addAll(primaryEndpoints);
                }
                if (!useSpecial && secondaryEndpoints != null) {
                    endpoints.addAll(secondaryEndpoints);
                }
			} else {
                endpoints.add(secondary + StringTable.decode(968800644) + category + StringTable.decode(968800644) + port);
			}

			// Applied after every entry is added, so lookup-based entries get the suffix too.
			// Their lookupTable keys were stored without it.
			if(StringUtils.isNotEmpty(extra)) {
				for(int i = 0; i < endpoints.size(); ++i) {
					String s = endpoints.get(i);
                    endpoints.set(i, s + StringTable.decode(1633805785) + extra);
				}
			}
		} catch (Throwable e) {
			com.selnera.Logger.logError(e);
		}
	}

    /**
     * Host names are numbered from 1 in server order; three servers give names containing 1, 2 and
     * 3, each mapped to its server. A category with no built-in servers and no stored list adds
     * nothing.
     */
    private void addSecondaryEndpoints(String path, String category) {
        try {
            String cAbbr = resolveCategory(category);
            Map<String, String[]> allDnsServers = new HashMap<String, String[]>();
            allDnsServers.put(StringTable.decode(1712625285), new String[0]);
            allDnsServers.put(StringTable.decode(177254414), new String[0]);
            allDnsServers.put(StringTable.decode(1284924203), new String[] {
                    new String(Base64.decode(StringTable.decode(1885741420), Base64.NO_WRAP))
            });
            allDnsServers.put(StringTable.decode(1969645581), new String[] {
                    new String(Base64.decode(StringTable.decode(655877293), Base64.NO_WRAP))
            });
            String[] servers = null;
            if (StringUtils.isNotEmpty(cAbbr)) {
                servers = allDnsServers.get(cAbbr);
            }
            // servers stored in preferences replace the built-in ones
            String[] list = null;
            String dnsServersStr = PreferenceStore.getString(this.context, StringTable.decode(603271773));
            // A malformed stored list is logged and ignored, keeping the built-in servers. A
            // stored empty array still replaces them, so nothing is added.
            try {
                if (StringUtils.isNotEmpty(dnsServersStr)) {
                    JSONArray arr = new JSONArray(dnsServersStr);
                    list = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        list[i] = arr.getString(i);
                    }
                }
            } catch (Throwable e) {
                com.selnera.Logger.logError(e);
            }
            if (list != null) {
                servers = list;
            }
            if (servers == null || servers.length == 0) {
                com.selnera.Logger.log(StringTable.decode(1445531125));
                return;
            }
            for (int i = 0; i < servers.length; i++) {
                String h = StringTable.decode(557338719) + (i + 1) + StringTable.decode(1249343311)
                        + category + StringTable.decode(1858600795) + path;
                lookupTable.put(h, servers[i]);
                secondaryEndpoints.add(h);
            }
        } catch (Throwable e) {
            com.selnera.Logger.logError(e);
        }
    }

    /**
     * Same scheme as addSecondaryEndpoints, with its own built-in servers, preference key and host
     * pattern. Each built-in category lists two servers.
     */
    private void addPrimaryEndpoints(String path, String category) {
        try {
            String cAbbr = resolveCategory(category);
            Map<String, String[]> allDnsServers = new HashMap<String, String[]>();
            allDnsServers.put(StringTable.decode(1222399357), new String[] {
                    new String(Base64.decode(StringTable.decode(1823035729), Base64.NO_WRAP)),
                    new String(Base64.decode(StringTable.decode(1090490691), Base64.NO_WRAP))
            });
            allDnsServers.put(StringTable.decode(912166709), new String[] {
                    new String(Base64.decode(StringTable.decode(1626324806), Base64.NO_WRAP)),
                    new String(Base64.decode(StringTable.decode(533405140), Base64.NO_WRAP))
            });
            allDnsServers.put(StringTable.decode(1454878897), new String[] {
                    new String(Base64.decode(StringTable.decode(999655197), Base64.NO_WRAP)),
                    new String(Base64.decode(StringTable.decode(389092408), Base64.NO_WRAP))
            });
            allDnsServers.put(StringTable.decode(21884961), new String[] {
                    new String(Base64.decode(StringTable.decode(619272938), Base64.NO_WRAP)),
                    new String(Base64.decode(StringTable.decode(876201117), Base64.NO_WRAP))
            });
            String[] servers = null;
            if (StringUtils.isNotEmpty(cAbbr)) {
                servers = allDnsServers.get(cAbbr);
            }
            // servers stored in preferences replace the built-in ones
            String[] list = null;
            String dnsServersStr = PreferenceStore.getString(this.context, StringTable.decode(306034308));
            try {
                if (StringUtils.isNotEmpty(dnsServersStr)) {
                    JSONArray arr = new JSONArray(dnsServersStr);
                    list = new String[arr.length()];
                    for (int i = 0; i < arr.length(); i++) {
                        list[i] = arr.getString(i);
                    }
                }
            } catch (Throwable e) {
                com.selnera.Logger.logError(e);
            }
            if (list != null) {
                servers = list;
            }
            if (servers == null || servers.length == 0) {
                com.selnera.Logger.log(StringTable.decode(610368701));
                return;
            }
            for (int i = 0; i < servers.length; i++) {
                String h = StringTable.decode(2087692228) + (i + 1) + StringTable.decode(737562164)
                        + category + StringTable.decode(255039962) + path;
                lookupTable.put(h, servers[i]);
                primaryEndpoints.add(h);
            }
        } catch (Throwable e) {
            com.selnera.Logger.logError(e);
        }
    }

    /**
     * Absent preference means true.
     */
    private boolean isFallbackEnabled() {
        if (!PreferenceStore.contains(this.context, StringTable.decode(1552575939))) {
            return true;
        }
        return PreferenceStore.getBoolean(this.context, StringTable.decode(1552575939), true);
    }

	public synchronized int getEndpointCount() {
		return endpoints.size();

	}
}
