package com.torvevia.cdz_ext.example;

import com.torvevia.cdz_ext.AbstractExtension;

/**
 * The sample extension's POJO entry point. The container gives it its ExtensionProperties and its
 * deleter; it adds nothing of its own.
 */
public class SampleExtension extends AbstractExtension
{
}
