// Stand-in for GPUImage's filter base class: OpenGL draws nothing on this host, so no shader is kept.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
