/*
 * Gson body of the package requests; the packages come under the JSON name bouquets.
 */
package com.galtevel.playermodern.model;

import java.util.List;

public class PackageList {
    public List<Package> bouquets;
}
