/*
 * Collects the reply's "resources" array. One ResourceReader parses each element, addResource
 * adjusts and stores the finished resource at object end, and the array end marks the list loaded.
 */
package com.soltevex.teamleader.api;

import com.soltevex.teamleader.model.Resource;
import com.soltevex.teamleader.net.JsonArrayReader;
import com.soltevex.teamleader.net.JsonObjectReader;

import java.util.ArrayList;
import java.util.List;

public class ResourcesReader extends ListReader<Resource>
{
    private ResourceReader resourceReader;
    private List<Resource> resources;


    public ResourcesReader()
    {
        this.resourceReader = new ResourceReader();
        this.resources = new ArrayList<>();

        defineParser();
    }

    private void defineParser()
    {
        resourceReader.setEndListener((reader) -> addResource(reader));

        JsonArrayReader arrayReader = new JsonArrayReader();
        arrayReader.setElementReader(resourceReader);
        arrayReader.setEndListener((count, array) -> onDone(count, array));

        putArray("resources", arrayReader);
    }

    private void addResource(final JsonObjectReader reader)
    {
        Resource resource = resourceReader.getResource();
        // a PDF without pages is shown as a plain file
        if("PDF".equals(resource.type)) {
            // "PDF".equals is case-sensitive and accepts null, so a type of "pdf" or null is left
            // alone. A "PDF" with pageCount 12 stays "PDF", and one with 0 becomes "File".
            if(resource.pageCount == 0)
                resource.type = "File";
        }

        resources.add(resource);
    }

    private void onDone(final int count, final JsonArrayReader array)
    {
        setLoaded(true);
    }


    @Override
    public List<Resource> getItems()
    {
        return resources;
    }
}
